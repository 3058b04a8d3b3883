package cn.org.ralrivel.jopens.entity;

import javax.persistence.*;

/**
 * The official catalog of an event.
 */
@Entity
@DiscriminatorValue("C")
public class CatalogC extends Catalog {

}
