package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import javax.persistence.*;

/**
 * Blockette 070, time span identifier.
 */
@Entity
public class Blockette070 extends LongIdEntity {

}
