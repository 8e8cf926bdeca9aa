/*
 * Ant task that checks its GTLF file attribute, copies any optional attributes into JVM system
 * properties, and then runs the uploader's main method in the same process on the file's absolute
 * path.
 */
package weblogic.qa.frame.util.ant;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

import weblogic.coconutx.SapphireGTLFUploader;

/** This Ant Task uploads a GTLF file to a server.
 * 
 * 
 */
public class SapphireGTLFUploaderTask extends Task {
	
	/**
	 * No setter exists for this field, so testmgr.validate is written as true on every run.
	 */
	private boolean validate = true; // server side validate option?
	private String validationHost = null;
	private String uploadURL = null;
	private String basedir = null;
	private String notificationEmail = null;
	
	private File gtlfFile = null;
	
	public void setGtlfFile(File f) {
		this.gtlfFile = f;
	}
	
	public void setMailto(String s) {
		this.notificationEmail = s;
	}
	
	public void setBasedir(String s) {
		this.basedir = s;
	}
	
	public void setUploadURL(String s) {
		this.uploadURL = s;
	}
	
	public void setValidationHost(String s) {
		this.validationHost = s;
	}
	
	public void execute() {
		// A missing attribute, or a path that does not exist or is a directory, stops the build
		// before any property is set.
		if(gtlfFile == null) {
			throw new BuildException("Attribute \"GTLFFile\" must be set");
		}
		if(!gtlfFile.exists() || !gtlfFile.isFile()) {
			throw new BuildException("Cannot find GTLF File: " +
					gtlfFile.getAbsolutePath());	
		}
	    // Settings reach the uploader only through system properties, so they are set before main
	    // is called, and they stay set in the JVM after the task ends.
	    setSystemProperties();
	    SapphireGTLFUploader.main(new String[]{gtlfFile.getAbsolutePath()});
	}
	
	private void setSystemProperties() {
		System.setProperty("testmgr.validate", String.valueOf(validate));
		// An attribute left out sets nothing, so the uploader's own setting or default applies.
		if (this.validationHost != null)
	    System.setProperty("testmgr.validate.host", this.validationHost);
		if (this.uploadURL != null)
	    System.setProperty(SapphireGTLFUploader.UPLOAD_URL_PROPERTY, this.uploadURL); 
		if (this.notificationEmail != null)
	    System.setProperty(SapphireGTLFUploader.NOTIFY_USERS, this.notificationEmail);
		if (this.basedir != null)
	    System.setProperty(SapphireGTLFUploader.BASEDIR_PROPERTY, 
	    		this.basedir);
	}
	

}
