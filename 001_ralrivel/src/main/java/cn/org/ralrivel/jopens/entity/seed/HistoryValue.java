package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import javax.persistence.*;

/**
 * One calibration of blockette 058.
 */
@Entity
public class HistoryValue extends LongIdEntity {

}
