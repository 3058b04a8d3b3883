package cn.org.ralrivel.jopens.entity;

import javax.persistence.*;

/**
 * A catalog received from the quick report system.
 */
@Entity
@DiscriminatorValue("R")
public class CatalogR extends Catalog {

}
