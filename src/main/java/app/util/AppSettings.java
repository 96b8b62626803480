/*
 * Keeps the app's boolean user preferences and first-use flags in one eagerly created instance,
 * backed by a JSON text file in the storage base directory. The constructor reads the file once.
 * Each flag getter answers from the in-memory Settings2, and each setter except setEnabled changes
 * that copy and then rewrites the entire file. A missing, blank or unreadable file leaves every
 * flag false, while the enabled flag lives outside Settings2.
 */
package app.util;

import com.m2m.iss.ccp.components.util.common.CcpFileUO;

import app.error.ErrorReporter;

import java.io.File;

import org.json.JSONObject;

public class AppSettings {

  /**
   * Created when the class initializes, so the config file is read exactly once at that moment and
   * never again; if StoragePaths has no base directory then, the defaults are what this run starts
   * with.
   */
  private static AppSettings INSTANCE = new AppSettings();

  /**
   * In-memory copy of all persisted flags; every flag getter reads it and every persisting setter
   * writes it before saving.
   */
  private Settings2 settings = null;
  
  private boolean enabled = true;
  
  private AppSettings() {
    // Falls back to a fresh Settings2 with all flags false when loading yields null, so getters
    // report defaults rather than failing.
    settings = loadSettings();
    if (settings == null) {
      settings = new Settings2();  
    }
  }

  /**
   * Builds the file path from the storage base directory; with no base directory it returns null,
   * which makes loading fall back to defaults.
   */
  private String getConfigPath() {
    String path = StoragePaths.getInstance().getBaseDirectory();
    if (path == null) {
      return null;
    }
    path += "/config.txt";
    return path;
  }
  
  public static AppSettings getInstance() {
    return INSTANCE;
  }

  private Settings2 loadSettings() {
    try {
      String path = getConfigPath();
      if (path == null) {
        return null;
      }
      File file = new File(path);
      if (!file.exists()) {
          return null;
      }        
      // A read failure is reported and yields null here, while a JSON parse failure is reported
      // inside the Settings2 constructor and yields an object with every flag false.
      String txt = CcpFileUO.getInstance().readFile(path);        
      if (StringUtils2.getInstance().isBlank(txt)) {
        return null;
      }
      return new Settings2(txt);
    } catch (Exception e) {
      ErrorReporter.getInstance().report(e);
      return null;
    }
  }  

  /**
   * Serializes every flag, not just the changed one, and overwrites the whole file; failures are
   * reported and swallowed, so the caller's in-memory change stays in effect for this run but may
   * not survive a restart.
   */
  private void saveSettings() {
    try {
      if (settings == null) {
        return;
      }      
      String path = getConfigPath();
      CcpFileUO.getInstance().saveFile(settings.toJson().toString(), path);
    } catch (Exception e) {
      ErrorReporter.getInstance().report(e);
    }
  }    

  /**
   * 房型图-比例尺
   * 
   * @param hide
   */
  public void setScaleplateHide(boolean hide) {
    // Like every persisting setter below, this returns silently without a Settings2, and otherwise
    // updates memory first and then saves, so each call costs one full file write.
    if (settings == null) {
      return;
    }
    // The Settings2 accessors take the object to act on as a parameter; passing settings itself
    // keeps reads and writes on this one instance.
    settings.setScaleplateHide(settings, hide);
    saveSettings();
  }

  /**
   * 房型图-房间内阴影
   * 
   * @param hide
   */
  public void setShadowHide(boolean hide) {
    if (settings == null) {
      return;
    }
    settings.setShadowHide(settings, hide);
    saveSettings();
  }

  /**
   * 点击屏幕震动功能
   * 
   * @param cancel
   */
  public void setVibrationCancel(boolean cancel) {
    if (settings == null) {
      return;
    }
    settings.setVibrationCancel(settings, cancel);
    saveSettings();
  }

  /**
   * 房型图-墙长度
   * 
   * @param hide
   */
  public void setWallLengthHide(boolean hide) {
    if (settings == null) {
      return;
    }
    settings.setWallLengthHide(settings, hide);
    saveSettings();
  }

  /**
   * 房型图-比例尺
   * 
   * @return
   */
  public boolean isScaleplateHide() {
    // Like every flag getter here, this reads memory only, never touches the file, and answers
    // false without a Settings2.
    if (settings == null) {
      return false;
    }
    return settings.getScaleplateHide(settings);
  }

  /**
   * 房型图-直角标识
   * 
   * @return
   */
  public boolean isRightAngleHide() {
    if (settings == null) {
      return false;
    }
    return settings.getRightAngleHide(settings);
  }

  /**
   * 房型图-墙长度
   * 
   * @return
   */
  public boolean isWallLengthHide() {
    if (settings == null) {
      return false;
    }
    return settings.getWallLengthHide(settings);
  }

  /**
   * 画笔面板
   * 
   * @return
   */
  public boolean isPainterHide() {
    if (settings == null) {
      return false;
    }
    return settings.getPainterHide(settings);
  }

  /**
   * 点击屏幕震动功能
   * 
   * @return
   */
  public boolean isVibrationCancel() {
    if (settings == null) {
      return false;
    }
    return settings.getVibrationCancel(settings);
  }
  
  /**
   * 是否启用（不保存到配置文件）
   * 
   * @return
   */
  public boolean isEnabled() {
    return enabled;
  }

  /**
   * 竖屏镜像操作提示
   * 
   * @return
   */
  public boolean isMirrorHide() {
    if (settings == null) {
      return false;
    }
    return settings.getMirrorHide(settings);
  }

  /**
   * 房型图-房间内阴影
   * @return
   */
  public boolean isShadowHide() {
    if (settings == null) {
      return false;
    }
    return settings.getShadowHide(settings);      
  } 
  
  /**
   * 是否已同意隐私条款
   * 
   * @return
   */  
  public boolean isPrivacyAgree(){
    if (settings == null) {
      return false;
    }
    return settings.getPrivacyAgree(settings);
  }

  /**
   * 手绘房型是否已教学
   * 
   * @return
   */
  public boolean is2DHouseStudied() {
    if (settings == null) {
      return false;
    }
    return settings.getHouse2DStudied(settings);
  }
  
  /**
   * 2D材质喷绘是否已教学
   * 
   * @return
   */
  public boolean is2DPaintStudied() {
    if (settings == null) {
      return false;
    }
    return settings.getPaint2DStudied(settings);
  }

  /**
   * 照片墙-相册按钮（首次）
   * 
   * @return
   */
  public boolean isGalleryChecked() {
    if (settings == null) {
      return false;
    }
    return settings.getGalleryChecked(settings);
  }

  /**
   * 照片墙-相机按钮（首次）
   * 
   * @return
   */
  public boolean isCameraChecked() {
    if (settings == null) {
      return false;
    }
    return settings.getCameraChecked(settings);
  }

  /**
   * 手绘房型是否已教学
   * 
   * @param studied
   */
  public void setHouse2DStudied(boolean studied) {
    if (settings == null) {
      return;
    }
    settings.setHouse2DStudied(settings, studied);
    saveSettings();
  }
  
  /**
   * 2D材质喷绘是否已教学
   * 
   * @param studied
   */
  public void setPaint2DStudied(boolean studied) {
    if (settings == null) {
      return;
    }
    
    settings.setPaint2DStudied(settings, studied);
    saveSettings();
  }
  
  /**
   * 照片墙-相机按钮（首次）
   * 
   * @param check
   */
  public void setCameraChecked(boolean check) {
    if (settings == null) {
      return;
    }
    settings.setCameraChecked(settings, check);
    saveSettings();
  }

  /**
   * 照片墙-相册按钮（首次）
   * 
   * @param check
   */
  public void setGalleryChecked(boolean check) {
    if (settings == null) {
      return;
    }
    settings.setGalleryChecked(settings, check);
    saveSettings();
  }

  /**
   * 竖屏镜像操作提示
   * 
   * @param hide
   */
  public void setMirrorHide(boolean hide) {
    if (settings == null) {
      return;
    }
    settings.setMirrorHide(settings, hide);
    saveSettings();
  }

  /**
   * 是否启用（不保存到配置文件）
   * 
   * @param enable
   */
  public void setEnabled(boolean enable) {
    // With no save call, this value lasts only as long as the loaded instance and starts at true
    // each time the class initializes.
    enabled = enable;
  } 

  /**
   * 画笔面板
   * 
   * @param hide
   */
  public void setPainterHide(boolean hide) {
    if (settings == null) {
      return;
    }
    settings.setPainterHide(settings, hide);
    saveSettings();
  }

  /**
   * Records whether the privacy terms were accepted; like the other persisting setters, the value
   * is written to the file immediately.
   */
  public void setPrivacyAgree(boolean agree){
    if (settings == null) {
      return;
    }
    settings.setPrivacyAgree(settings, agree);
    saveSettings();
  }
  
  /**
   * 房型绘制-直角标识
   * 
   * @param hide
   */
  public void setRightAngleHide(boolean hide) {
    if (settings == null) {
      return;
    }
    settings.setRightAngleHide(settings, hide);
    saveSettings();
  }
  
  
  /**
   * Plain holder of the twelve persisted flags plus their JSON conversion; as an inner class, each
   * instance belongs to an AppSettings.
   */
  class Settings2 {
    /**
     * Every flag starts false, so a flag absent from the file, or a file that failed to parse,
     * reads as false.
     */
    private boolean scaleplateHide = false; 
    private boolean rightAngleHide = false;
    private boolean wallLengthHide = false;
    private boolean painterHide = false;
    private boolean vibrationCancel = false;
    private boolean mirrorHide = false;
    private boolean shadowHide = false;
    private boolean privacyAgree = false;
    private boolean house2DStudied = false;
    private boolean paint2DStudied = false;
    private boolean galleryChecked = false;
    private boolean cameraChecked = false;
     
    public Settings2() {
    }
    
    /**
     * A blank string leaves all defaults; malformed JSON is reported and also leaves defaults, so
     * a bad file does not stop construction.
     */
    public Settings2(String jsonStr) {
      try {
        if (StringUtils2.getInstance().isBlank(jsonStr)) {
          return;
        }
        JSONObject jsonObj = new JSONObject(jsonStr);
        load(jsonObj);
      } catch (Exception e) {
        ErrorReporter.getInstance().report(e);
      }
    }
    
    /**
     * Each accessor reads or writes the given object's field, not this one's; every call in
     * AppSettings passes the same settings instance.
     */
    boolean getScaleplateHide(Settings2 o) {
      return o.scaleplateHide;
    }

    boolean getPaint2DStudied(Settings2 o) {
      return o.paint2DStudied;
    }
    
    boolean getCameraChecked(Settings2 o) {
      return o.cameraChecked;
    }

    boolean getGalleryChecked(Settings2 o) {
      return o.galleryChecked;
    }

    boolean getMirrorHide(Settings2 o) {
      return o.mirrorHide;
    }
    
    boolean getPainterHide(Settings2 o) {
      return o.painterHide;
    }
    
    boolean getPrivacyAgree(Settings2 o){
      return o.privacyAgree;
    }
    
    boolean getRightAngleHide(Settings2 o) {
      return o.rightAngleHide;
    }
    
    boolean getHouse2DStudied(Settings2 o) {
      return o.house2DStudied;
    }
    
    boolean getShadowHide(Settings2 o) {
      return o.shadowHide;    
    }

    boolean getVibrationCancel(Settings2 o) {
      return o.vibrationCancel;
    }
    
    boolean getWallLengthHide(Settings2 o) {
      return o.wallLengthHide;
    }
    
    void setHouse2DStudied(Settings2 o, boolean studied) {
      o.house2DStudied = studied;
    }
    
    void setPaint2DStudied(Settings2 o, boolean studied) {
      o.paint2DStudied = studied;
    }
    
    void setCameraChecked(Settings2 o, boolean studied) {
      o.cameraChecked = studied;
    }

    void setGalleryChecked(Settings2 o, boolean studied) {
      o.galleryChecked = studied;
    }

    void setMirrorHide(Settings2 o, boolean hide) {
      o.mirrorHide = hide;
    }
    
    void setPainterHide(Settings2 o, boolean hide) {
      o.painterHide = hide;
    }
    
    void setPrivacyAgree(Settings2 o, boolean agree){
      o.privacyAgree = agree;
    }
    
    void setRightAngleHide(Settings2 o, boolean hide) {
      o.rightAngleHide = hide;
    }
    
    void setScaleplateHide(Settings2 o, boolean hide) {
      o.scaleplateHide = hide;
    }
    
    void setShadowHide(Settings2 o, boolean hide) {
      o.shadowHide = hide;      
    }
    
    void setVibrationCancel(Settings2 o, boolean cancel) {
      o.vibrationCancel = cancel;
    }
    
    void setWallLengthHide(Settings2 o, boolean hide) {
      o.wallLengthHide = hide;
    }

    private void load(JSONObject object) {
      if (object == null) {
        return;
      }
      // optBoolean gives false for a missing key or a value it cannot read as a boolean, so files
      // lacking a key load with that flag off. The key strings must stay identical to the ones
      // toJson writes, including the differently ordered is2DHouseStudied and is2DPaintStudied.
      scaleplateHide = object.optBoolean("isScaleplateHide");
      rightAngleHide = object.optBoolean("isRightAngleHide");
      wallLengthHide = object.optBoolean("isWallLengthHide");
      painterHide = object.optBoolean("isPainterHide");
      vibrationCancel = object.optBoolean("isVibrationCancel");
      mirrorHide = object.optBoolean("isMirrorHide");
      shadowHide = object.optBoolean("isShadowHide");
      privacyAgree = object.optBoolean("isPrivacyAgree"); 
      house2DStudied = object.optBoolean("is2DHouseStudied");
      paint2DStudied = object.optBoolean("is2DPaintStudied");
      galleryChecked = object.optBoolean("isGalleryChecked");
      cameraChecked = object.optBoolean("isCameraChecked");
    }
    
    public JSONObject toJson() {
      try {
        JSONObject jsonObj = new JSONObject();    
        // Writes all twelve keys every time; renaming one here without changing load would make
        // that flag read back as false after the next restart.
        jsonObj.put("isScaleplateHide", scaleplateHide);
        jsonObj.put("isRightAngleHide", rightAngleHide);
        jsonObj.put("isWallLengthHide", wallLengthHide);
        jsonObj.put("isPainterHide", painterHide);
        jsonObj.put("isVibrationCancel", vibrationCancel);
        jsonObj.put("isMirrorHide", mirrorHide);
        jsonObj.put("isShadowHide", shadowHide);
        jsonObj.put("isPrivacyAgree", privacyAgree);
        jsonObj.put("is2DHouseStudied", house2DStudied);
        jsonObj.put("is2DPaintStudied", paint2DStudied);
        jsonObj.put("isGalleryChecked", galleryChecked);
        jsonObj.put("isCameraChecked", cameraChecked);
        return jsonObj;
      } catch (Exception e) {
        // On failure this returns null, and the toString call in saveSettings then throws into
        // that method's catch, so nothing is written.
        ErrorReporter.getInstance().report(e);
        return null;
      }
    }
  }
}
