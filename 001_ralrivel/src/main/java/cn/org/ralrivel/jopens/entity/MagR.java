package cn.org.ralrivel.jopens.entity;

import javax.persistence.*;

/**
 * A magnitude of a CatalogR.
 */
@Entity
@DiscriminatorValue("R")
public class MagR extends Mag {

}
