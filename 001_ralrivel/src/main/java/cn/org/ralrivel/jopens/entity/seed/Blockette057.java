package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import javax.persistence.*;

/**
 * Blockette 057, decimation.
 */
@Entity
public class Blockette057 extends LongIdEntity {

}
