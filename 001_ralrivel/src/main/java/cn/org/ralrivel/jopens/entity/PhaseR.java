package cn.org.ralrivel.jopens.entity;

import javax.persistence.*;

/**
 * A phase of a CatalogR.
 */
@Entity
@DiscriminatorValue("R")
public class PhaseR extends Phase {

}
