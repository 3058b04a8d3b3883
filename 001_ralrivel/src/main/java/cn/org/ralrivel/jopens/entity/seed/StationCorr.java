package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import javax.persistence.*;

/**
 * Station corrections kept beside its blockettes.
 */
@Entity
public class StationCorr extends LongIdEntity {

}
