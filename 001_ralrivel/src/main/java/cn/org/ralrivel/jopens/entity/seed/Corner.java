package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import javax.persistence.*;

/**
 * One corner of blockette 056.
 */
@Entity
public class Corner extends LongIdEntity {

}
