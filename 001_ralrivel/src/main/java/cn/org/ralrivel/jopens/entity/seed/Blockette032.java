package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import javax.persistence.*;

/**
 * Blockette 032, cited source dictionary.
 */
@Entity
public class Blockette032 extends LongIdEntity {

}
