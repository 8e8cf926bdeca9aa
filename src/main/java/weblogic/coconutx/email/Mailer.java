package weblogic.coconutx.email;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

/**
 * Utility to send mail.
 * Utility to send E-Mail to obtain a EMailMessage object that
 * has been formatted using e-mail information.
 */

public class Mailer 
{
	/** Decides whether the mail session runs in debug mode or not */
	public final static boolean debug = false;

	/** Name of the mail session */
	public final static String sessionJNDIName 	= "SapphireMailSession";

	/** Mail host name, to be able to construct JavaMail Session object */
	public final static String mailHost 			= "smtp.example";

	/** Shared JavaMail session, created on first use */
	private static Session session 	= null;

	/**
	 * Public method to help send mail to.
	 * Sends a mail with to, from and subject and body all obtained from
	 * the data that is obtained from the EMailMessage object.
	 */

	public static void sendMail(EMailMessage message) throws Exception
	{
			// The session is built from local properties below, so this JNDI name is only checked
			// for null and never looked up.
			if (sessionJNDIName == null)
			{
				throw new Exception("Could not obtain JNDI name for mail session");
			}
	
			if (message == null) 
			{
				throw new Exception("Message is null. A message should be constructed to be sent.");
			}
	
			/** build the session for sending javamail messages from properties */
	
			if (session ==null)
			{
				Properties p = new Properties();
				p.put("mail.transport.protocol", "SMTP");
				p.put("mail.from","sender@smtp.example");
				p.put("mail.host", mailHost);
				// getDefaultInstance returns the process-wide default session, so the properties
				// passed apply only when it is first created anywhere in the JVM.
				session = Session.getDefaultInstance(p, null);
				session.setDebug(debug);
			}
			// A new message is built per send; only the session is reused.
			Message msg = new MimeMessage(session);
			msg = message.populateMessage(msg);
	
			// Sends to every recipient set on the message; any delivery failure is thrown to the
			// caller.
			Transport.send(msg);
	}

	public static void main(String args[])
	{
		try
		{
			String str = "tester@mail.example";
			EMailMessage msg = new EMailMessage();
			msg.addTo(str);
			msg.setFrom("tester@mail.example");
			msg.setSubject("Test");
			msg.appendToBody("Test");
			Mailer.sendMail(msg);

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}
}
