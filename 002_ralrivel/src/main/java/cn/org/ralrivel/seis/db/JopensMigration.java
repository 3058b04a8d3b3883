/*
 * Command-line tool that loads the Spring context from jopens.xml, takes the SeedVolumeService
 * bean, and moves the dataless record with id 1 into a newly written record. The network named on
 * the command line is pointed at the new record's id through its uniCode. Only after that is
 * record 1 deleted, because migrateDataless reads it.
 */
package cn.org.ralrivel.seis.db;

import cn.org.ralrivel.jopens.entity.NetworkInfo;
import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.jopens.service.SeedVolumeService;
import cn.org.ralrivel.seis.EventInfoUtils;
import cn.org.ralrivel.util.Log4jConfig;

import java.io.IOException;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * 
 * JopensMigration
 * Dataless migration.
 * 
 * 
 */
public class JopensMigration {
    public static ApplicationContext ctx;
    private SeedVolumeService svs;

    public void deleteOldDataless() {
        svs.deleteDataless(1l);
    }

    public void migrateDataless(String netCode) {
        Dataless dl = svs.findDatalessById(1l);
        EventInfoUtils.resetDataless(dl);
        // The id returned here becomes the network's uniCode below.
        long id = svs.writeDataless(dl);
        // 创建网络
        NetworkInfo ni = svs.findNetworkInfo(netCode);
        // An unknown network code gets a new NetworkInfo whose id is the code itself.
        if (ni == null) {
            ni = new NetworkInfo();
            ni.setId(netCode);
        }
        ni.setUniCode(id);
        svs.writeNetworkInfo(ni);
    }

    public SeedVolumeService getSvs() {
        return svs;
    }

    public void setSvs(SeedVolumeService svs) {
        this.svs = svs;
    }

    public static void main(String[] args) throws IOException {
        Log4jConfig.loadForMain("JopensMigration.properties");
        // The network code argument is required; without it the process exits with status -1.
        if (args.length == 0) {
            System.out.println("Usage: java -jar JopensMigration.jar netCode");
            System.exit(-1);
        }
        ctx = new FileSystemXmlApplicationContext(new String[] {
                "jopens.xml",
        });
        SeedVolumeService svs = (SeedVolumeService) ctx.getBean("seedVolumeJPAService");
        JopensMigration jm = new JopensMigration();
        jm.setSvs(svs);
        // 执行迁移（删旧）
        jm.migrateDataless(args[0]);
        jm.deleteOldDataless();
        
        System.out.println("Dataless migration success.");
    }

}
