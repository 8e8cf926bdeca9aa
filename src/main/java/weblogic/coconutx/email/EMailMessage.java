package weblogic.coconutx.email;

import java.io.Serializable;
import java.util.ArrayList;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;

/**
 * Data structure for a e-mail message.
 * Encapsulates the to, cc, subject, and body of a e-mail message.
 */

public class EMailMessage implements Serializable
{
	/**
	 * to: addressees for an e-mail message
	 * cc: addressees copied for an e-mail message
	 */
	private ArrayList to = new ArrayList();
	/**
	 * Both lists hold raw address strings; null is never added, but empty or malformed strings are
	 * kept and only fail later when parsed in populateMessage.
	 */
	private ArrayList cc = new ArrayList();

	/** Sender of the e-mail message */
	private String from; 

	/** Subject of the e-mail message */
	private String subject = "";

	/** Body of the e-mail message */
	private String body = "";

	/** The type of the content. To be sent as either HTML or Text */
	private String content = EMailMessage.TEXT_CONTENT;
	 
	public final static String TEXT_CONTENT = "text/plain";
	public final static String HTML_CONTENT = "text/html";
	public final static String DEFAULT_SENDER = "sender@mail.example";

	/**
	 * Public method. Populate JavaMail Message.
	 * Populates a JavaMail message with all the values obtained from this
	 * EMailMessage object
	 * 
	 * @param msg JavaMail message to be populated
	 * @return msg Populated JavaMail message
	 */
	public Message populateMessage(Message msg) throws Exception
	{
		// Recipients are set only when the list is non-empty, so an empty list leaves any TO
		// already on the passed message untouched.
		if (to.size() != 0)
		{
			InternetAddress[] dest = InternetAddress.parse(getTo());
			msg.setRecipients(Message.RecipientType.TO, dest);
		}

		if (cc.size() != 0)
		{
			InternetAddress[] secdest = InternetAddress.parse(getCC());
			msg.setRecipients(Message.RecipientType.CC, secdest);
		}

		// getFrom() never returns null, since it falls back to DEFAULT_SENDER, so this constructor
		// always gets a string.
		InternetAddress source = new InternetAddress(getFrom());
		msg.setFrom(source);

		msg.setSubject(subject);
		// The body goes in under the chosen MIME type, text/plain unless sendAsHTML() was called.
		msg.setContent(body, content);

		return msg;
	}

	/**
	 * This method reads in the "to" values
	 * and returns them as a single string, comma separated.
	 */
	  
	public String getTo()
	{
		// Joins addresses as "a,b" with no trailing comma, the comma-separated form
		// InternetAddress.parse reads; an empty list yields "".
		String strTo = ""; 

		for (int i=0; i<to.size(); i++)
		{
			if (i!=0) strTo += ",";
			strTo += ((String)to.get(i));
		}
	  
		return strTo;
	}

	/**
	 * This method reads in the "cc" values
	 * and returns them as a single string, comma separated.
	 */

	public String getCC()
	{
		String strCC = ""; 

		for (int i=0; i<cc.size(); i++)
		{
			if (i!=0) strCC += ",";
			strCC += ((String)cc.get(i));
		}
		
		return strCC;
	}
	 
	/**
	 * This method returns the sender of the message.
	 * If the sender is not specified, a default sender is picked up.
	 */
	  
	public String getFrom()
	{
		// Reading the sender stores the default in the field, so a later setFrom(null) cannot
		// clear it.
		if (from == null) 
		{
			from = DEFAULT_SENDER;
  	    }
	
		return from;
	}
	  
	/**
	 * This method returns subject of the message
	 */
	
	public String getSubject()
	{
		return subject;
	}
	
	/**
	 * This method returns the content type of the message 
	 * either text or html
	 */
	
	public String getContentType()
	{
		return content;
	}
	
	/** 
	 * This method returns the body of the message. 
	 */
  
	public String getBody()
	{
		return body;
	}
	  
	/**
	 * This method adds a receiver of the message
	 */
	  	 
	public void addTo(String address)
	{
		if (address != null)
		{
			to.add(address);
		}
	}

	/**
	 * This method adds an address to copy the message to
	 */
	  
	public void addCC(String address)
	{
		if (address != null)
		{
			cc.add(address);
		}
	}
	
	/**
	 * This method sets the sender of the message
	 */
	
	public void setFrom(String address)
	{
		if (address != null)
		{
			from = address;
		}
	}
	
	/**
	 * This method sets the subject text of the message
	 */

	public void setSubject(String asubject)
	{
		if (asubject != null)
		{
			subject = asubject;
		}
	}

	/**
	 * This method appends additional text to the body of the message
	 */

	public void appendToBody(String content)
	{
		// Text is concatenated with no separator, so callers must add their own line breaks.
		if (content != null)
		{
			body += content;
		}
	}
	
	/**
	 * This method is to send the message as HTML 
	 */

	public void sendAsHTML()
	{
		// There is no way back to plain text once HTML is chosen.
		this.content = EMailMessage.HTML_CONTENT;	
	}
	
	/**
	 * main for testing purposes.
	 */
	
	public static void main(String args[])
	{
		try
		{
			String str = "tester@mail.example,tester@webmail.example";
			// Only checks that a two-address comma list parses; nothing is sent.
			InternetAddress.parse(str); 

		} catch (Exception ex)
		{  
			ex.printStackTrace();
		}
	}
}
