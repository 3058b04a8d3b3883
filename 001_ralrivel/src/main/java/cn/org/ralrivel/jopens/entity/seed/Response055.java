package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import javax.persistence.*;

/**
 * One frequency of blockette 055.
 */
@Entity
public class Response055 extends LongIdEntity {

}
