package weblogic.coconutx;

// Currently adds nothing to WLCustomGTLFUploader
public class SapphireGTLFUploader extends WLCustomGTLFUploader {
}
