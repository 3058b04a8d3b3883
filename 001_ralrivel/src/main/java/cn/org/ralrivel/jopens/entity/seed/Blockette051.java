package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import javax.persistence.*;

/**
 * Blockette 051, station comment.
 */
@Entity
public class Blockette051 extends LongIdEntity {

}
