package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import javax.persistence.*;

/**
 * Blockette 030, data format dictionary.
 */
@Entity
public class Blockette030 extends LongIdEntity {

}
