package cn.org.ralrivel.jopens.entity;

import javax.persistence.*;

/**
 * A phase of a CatalogA.
 */
@Entity
@DiscriminatorValue("A")
public class PhaseA extends Phase {

}
