package cn.org.ralrivel.jopens.entity;

import javax.persistence.*;

/**
 * An automatic catalog.
 */
@Entity
@DiscriminatorValue("A")
public class CatalogA extends Catalog {

}
