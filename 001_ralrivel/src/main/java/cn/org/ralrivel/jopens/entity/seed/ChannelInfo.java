package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import javax.persistence.*;

/**
 * Channel notes kept beside its blockettes.
 */
@Entity
public class ChannelInfo extends LongIdEntity {

}
