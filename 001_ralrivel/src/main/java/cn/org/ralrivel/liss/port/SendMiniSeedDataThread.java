/*
 * Worker loop that connects the port to its server, then repeatedly reads miniSEED buffers from it
 * and splits each into 512-byte records. Each parsed record goes through the port's header filter
 * if one is set, and an event fires for each record the port accepts. It runs until port.quit is
 * set.
 */
package cn.org.ralrivel.liss.port;

import cn.org.ralrivel.liss.port.event.MiniSeedPortEvent;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.IOException;

/**
 * 发送miniseed数据专用线程
 */
class SendMiniSeedDataThread extends Thread {
    final AbstractMiniSeedPort port;

    SendMiniSeedDataThread(AbstractMiniSeedPort port){
        this.port = port;
    }

    public void run() {
        AbstractMiniSeedPort.logger.info("sendMiniSeedDataThread start");
        port.connectServer();
        GenericMiniSeedRecord gmsRec = null;
        byte[] buf = null;
        byte[] mbuf = new byte[512];
        // A read IOException is logged and the loop retries at once; null or empty buffers are
        // skipped.
        while (!port.quit) {
            try {
                buf = port.readMiniSeedFrame();
            } catch (IOException ioEx) {
                port.logger.warn(ioEx.getMessage(), ioEx);
                continue;
            }
            if (buf == null || buf.length == 0) continue;
            try {
                // Each record is copied into the reused mbuf; if buf's length is not a multiple of
                // 512, the last copy throws, the catch logs it, and events already fired stand.
                for (int i=0; i<buf.length; i+=512) {
                    System.arraycopy(buf, i, mbuf, 0, mbuf.length);
                    gmsRec = GenericMiniSeedRecord.buildMiniSeedRecord(mbuf);
                    if (gmsRec != null) {
                        if (port.logger.isDebugEnabled()) {
                            port.logger.debug(gmsRec);
                        }
                        if (port.miniSeedHeaderFilter != null) {
                            port.miniSeedHeaderFilter.filter(gmsRec);     // 调整miniseed的头标
                        }
                        if (port.accept(gmsRec)) {
                            MiniSeedPortEvent e = new MiniSeedPortEvent(this, gmsRec);
                            port.fireMiniSeedEvent(e);
                        }
                    }
                }
            } catch (Exception ex) {
                port.logger.warn(ex.getMessage(), ex);
            }
        }
        AbstractMiniSeedPort.logger.info("sendMiniSeedDataThread end");
    }
}
