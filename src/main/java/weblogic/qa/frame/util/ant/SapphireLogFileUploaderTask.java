/*
 * Ant task that collects files from nested filesets and passes their absolute paths to the log
 * file uploader's main method. Required attributes are checked and stored as system properties
 * first. Errors from the uploader end the build only when failonerror is true.
 */
package weblogic.qa.frame.util.ant;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;

import weblogic.coconutx.SapphireLogFileUploader;

/** Ant Task for Sapphire logfile uploader
 * 
 * 
 */
public class SapphireLogFileUploaderTask extends Task {
	
	private Collection filesets = new ArrayList();
	private File associatedGTLFFile = null;
	private String FTPHost = null;
	private boolean failonerror = false;
	/**
	 * Used as testmgr.basedir when the basedir attribute is not given.
	 */
	private String basedir = "sapphire_toucan_logfiles";
	/**
	 * No setter exists, so this fixed value is always sent as testmgr.pass.
	 */
	private String password = "foo";
	
	public void addFileset(FileSet fl) { this.filesets.add(fl); }
	public void setAssociatedGTLFFile(File in) { this.associatedGTLFFile = in; }
	public void setFTPHost(String in) { this.FTPHost = in; }
	public void setBasedir(String in) { this.basedir = in; }
	public void setFailOnError(boolean b) { this.failonerror = b; }
	
	public void execute() {
		// Runs outside the try block, so a missing or invalid attribute fails the build even when
		// failonerror is false.
		this.setSystemProperties();
		String[] allLogFiles = this.getAllLogfiles();
		log("Logfiles to upload are: " +
				Arrays.asList(allLogFiles), Project.MSG_VERBOSE);
		try {
			SapphireLogFileUploader.main(allLogFiles);
		} catch(Throwable th) {
			if(failonerror) {
				throw new BuildException(th);
			} else {
				log("Got " + th.toString() + " but failonerror is false, ignoring...");
			}
		}
	}

	private void setSystemProperties() {
		if(associatedGTLFFile == null) {
			throw new BuildException("Attribute \"associatedGTLFFile\" must be set ");
		}
	    if(!associatedGTLFFile.exists() || !associatedGTLFFile.isFile()) {
	    	throw new BuildException("Cannot find GTLF File: " +
	    			associatedGTLFFile.getAbsolutePath());
	    }
	    System.setProperty(
	    		"testmgr.associated-gtlf", 
	    		associatedGTLFFile.getAbsolutePath());
	    if(this.FTPHost == null) {
	    	throw new BuildException("Attribute \"ftphost\" must be set");
	    }
	    System.setProperty("testmgr.ftphost",
	    		this.FTPHost);
	    System.setProperty("testmgr.pass", password);
	    System.setProperty("testmgr.basedir", 
	    		this.basedir);
	}

	private String[] getAllLogfiles() {
		// A HashSet keeps one copy of a file matched by several filesets, but the order of the
		// returned array is not fixed.
		Collection rtn = new HashSet();
		Iterator iter = this.filesets.iterator();
		while(iter.hasNext()) {
			FileSet fileSet = (FileSet) iter.next();
			DirectoryScanner ds = fileSet.getDirectoryScanner(this.getProject());
	        String[] fileNames = ds.getIncludedFiles();
	        for(int i = 0; i < fileNames.length; i++) {
	            // Scanner names are relative to the fileset's directory, so each is joined to it:
	            // dir /logs and name a/b.log give /logs/a/b.log.
	            rtn.add(new File(fileSet.getDir(getProject()), fileNames[i]).
	            		getAbsolutePath());
	        }
		}
		return (String[]) rtn.toArray(new String[0]);
	}
	


}
