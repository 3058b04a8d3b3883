package cn.org.ralrivel.jopens.entity;

import javax.persistence.*;

/**
 * A phase of a CatalogC.
 */
@Entity
@DiscriminatorValue("C")
public class PhaseC extends Phase {

}
