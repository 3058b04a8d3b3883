package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import javax.persistence.*;

/**
 * Blockette 072, event phases.
 */
@Entity
public class Blockette072 extends LongIdEntity {

}
