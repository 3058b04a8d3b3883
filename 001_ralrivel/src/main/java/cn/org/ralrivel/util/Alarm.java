package cn.org.ralrivel.util;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

import org.apache.log4j.Logger;

/**
 * Alarm, used to add sound playing to our applications.
 *
 */
public class Alarm implements LineListener {
  // our log4j logger
  static Logger logger = Logger.getLogger(Alarm.class);

  /** Our clip data */
  Clip clip = null;

  /** True if we loop the clip; false otherwise */
  boolean looping = true;

  /**
   * Create a new alarm from the given file
   * @param audioFile the sound file
   * @param looping true to loop, false otherwise
   */
  public Alarm(File audioFile, boolean looping) {
    this.looping = looping;
    try {
      // Loading failures are only logged, never thrown, so the Alarm is still built and clip stays
      // null if loading failed.
      create(AudioSystem.getAudioInputStream(audioFile));
    } catch (Exception ex) {
      logger.warn(ex.getMessage(), ex);
    }
  }

  /**
   * Create a new alarm from the given InputStream
   * @param in the InputStream
   * @param looping true to loop, false otherwise
   */
  public Alarm(InputStream in, boolean looping) {
    this.looping = looping;
    try {
      create(AudioSystem.getAudioInputStream(in));
    } catch (Exception ex) {
      logger.warn(ex.getMessage(), ex);
    }
  }

  /**
   * Create a new alarm from the given URL
   * @param url the URL
   * @param looping true to loop, false otherwise
   */
  public Alarm(URL url, boolean looping) {
    this.looping = looping;
    try {
      create(AudioSystem.getAudioInputStream(url));
    } catch (Exception ex) {
      logger.warn(ex.getMessage(), ex);
    }
  }

  /**
   * Create a new alarm from the AudioInputStream
   * @param ais the AudioInputStream
   */
  private void create(AudioInputStream ais) {
    try {
      // Obtain the information about the AudioInputStream
      AudioInputStream audioInputStream = ais;
      AudioFormat format = audioInputStream.getFormat();
      // Mu-law and A-law data is converted to signed big-endian PCM with twice the bits per
      // sample. For example, 8-bit mono becomes 16-bit with a 2-byte frame.
      if (format.getEncoding() == AudioFormat.Encoding.ULAW || format.getEncoding() == AudioFormat.Encoding.ALAW) {
        AudioFormat tmp = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, format.getSampleRate(),
                                          format.getSampleSizeInBits() * 2, format.getChannels(),
                                          format.getFrameSize() * 2, format.getFrameRate(), true);
        audioInputStream = AudioSystem.getAudioInputStream(tmp, audioInputStream);
        format = tmp;
      }

      // The buffer size is frames times bytes per frame. For example, 8000 frames of 2 bytes ask
      // for a 16000-byte clip.
      DataLine.Info info = new DataLine.Info(Clip.class, format,
                                             (int) (audioInputStream.getFrameLength() * format.getFrameSize()));
      // Obtain a clip that can be used for playing back an audio file
      clip = (Clip) AudioSystem.getLine(info);

      Thread.sleep(1000);
      clip.open(audioInputStream);
      clip.addLineListener(this);
    } catch (IllegalArgumentException iaEx) {
      // Rethrown from here so the constructor's catch logs it. Other failures are logged here and
      // leave clip as far as it was set.
      throw iaEx;
    } catch (Exception ex) {
      logger.warn(ex.getMessage(), ex);
    }
  }

  /**
   * Create a new alarm from the given file looping infinitely
   * @param audioFile the sound file
   */
  public Alarm(File audioFile) {
    this(audioFile, true);
  }

  /** Start the alarm */
  public synchronized void startAlarm() {
    // Calling this while the clip is playing does nothing, so it never restarts from the
    // beginning.
    if (clip == null || clip.isActive()) return;
    try {
      // LOOP_CONTINUOUSLY repeats until stopAlarm is called. Otherwise the clip plays once.
      if (looping)
        clip.loop(Clip.LOOP_CONTINUOUSLY);
      else
        clip.start();
    } catch (Exception ex) {
      logger.warn(ex.getMessage(), ex);
    }
  }

  /**
   * Handle line events
   * @param event the line event
   */
  public void update(LineEvent event) {
    if (event.getType() == LineEvent.Type.STOP) {
      clip.setFramePosition(0);
    }
  }

  /** Stop the alarm */
  public synchronized void stopAlarm() {
    // Does nothing if the clip is not playing.
    if (clip == null || !clip.isActive()) return;
    try {
      // The clip stays open, and update() rewinds it, so startAlarm plays it again.
      clip.stop();
    } catch (Exception ex) {
      logger.warn(ex.getMessage(), ex);
    }
  }
}
