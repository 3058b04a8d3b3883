package cn.org.ralrivel.jopens.entity;

import javax.persistence.*;

/**
 * A magnitude of a CatalogC.
 */
@Entity
@DiscriminatorValue("C")
public class MagC extends Mag {

}
