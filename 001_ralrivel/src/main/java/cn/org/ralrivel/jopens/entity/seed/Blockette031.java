package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import javax.persistence.*;

/**
 * Blockette 031, comment description.
 */
@Entity
public class Blockette031 extends LongIdEntity {

}
