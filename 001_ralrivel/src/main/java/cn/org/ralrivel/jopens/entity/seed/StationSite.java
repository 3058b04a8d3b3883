package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import javax.persistence.*;

/**
 * Where the station stands.
 */
@Entity
public class StationSite extends LongIdEntity {

}
