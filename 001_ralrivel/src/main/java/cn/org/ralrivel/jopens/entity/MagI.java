package cn.org.ralrivel.jopens.entity;

import javax.persistence.*;

/**
 * A magnitude of a CatalogI.
 */
@Entity
@DiscriminatorValue("I")
public class MagI extends Mag {

}
