package cn.org.ralrivel.jopens.entity;

import javax.persistence.*;

/**
 * A catalog made interactively.
 */
@Entity
@DiscriminatorValue("I")
public class CatalogI extends Catalog {

}
