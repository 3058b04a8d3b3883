package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import javax.persistence.*;

/**
 * One time span of blockette 012.
 */
@Entity
public class Span extends LongIdEntity {

}
