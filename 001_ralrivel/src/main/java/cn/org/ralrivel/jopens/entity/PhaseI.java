package cn.org.ralrivel.jopens.entity;

import javax.persistence.*;

/**
 * A phase of a CatalogI.
 */
@Entity
@DiscriminatorValue("I")
public class PhaseI extends Phase {

}
