package cn.org.ralrivel.jopens.entity;

import javax.persistence.*;

/**
 * A magnitude of a CatalogA.
 */
@Entity
@DiscriminatorValue("A")
public class MagA extends Mag {

}
