package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import javax.persistence.*;

/**
 * One magnitude of blockette 071.
 */
@Entity
public class Magnitude extends LongIdEntity {

}
