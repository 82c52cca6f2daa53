package com.raldera.garbage;

import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * One mail sent over SMTP with the city's service account: the body text, then the attached
 * files. Used by the service forms through ZoSendEmailTask.
 */
public class ZoMail {

    // SMTP server of the provider of the city's service account
    private static final String SMTP_HOST = "smtp.gmail.com";
    private static final String SMTP_PORT = "587";

    private String _user;
    private String _pass;

    private String _from = "";
    private String[] _to = new String[0];
    private String _subject = "";
    private String _body = "";

    private ArrayList<MimeBodyPart> _attachments = new ArrayList<>();

    public ZoMail(String user, String password) {
        _user = user;
        _pass = password;
    }

    public void set_from(String from) {
        _from = from;
    }

    public void set_to(String[] to) {
        _to = to;
    }

    public void set_subject(String subject) {
        _subject = subject;
    }

    public void setBody(String body) {
        _body = body;
    }

    /**
     * Keeps the file as a part of the mail; it is read when the mail is sent.
     */
    public void addAttachment(String path) throws Exception {
        MimeBodyPart filePart = new MimeBodyPart();
        filePart.attachFile(path);
        _attachments.add(filePart);
    }

    /**
     * False, with nothing sent, when the sender, the recipients, the subject or the body is
     * missing. Authentication and SMTP failures reach the caller as javax.mail exceptions.
     */
    public boolean send() throws Exception {
        if (_from.isEmpty() || _to.length == 0 || _subject.isEmpty() || _body.isEmpty())
            return false;

        Session session = Session.getInstance(SetProperties());

        MimeMessage msg = new MimeMessage(session);
        msg.setFrom(new InternetAddress(_from));
        InternetAddress[] addressTo = new InternetAddress[_to.length];
        for (int i = 0; i < _to.length; i++)
            addressTo[i] = new InternetAddress(_to[i]);
        msg.setRecipients(Message.RecipientType.TO, addressTo);
        msg.setSubject(_subject);
        msg.setSentDate(new Date());

        // body text first, then the attachments
        Multipart multipart = new MimeMultipart();
        MimeBodyPart textPart = new MimeBodyPart();
        textPart.setText(_body);
        multipart.addBodyPart(textPart);
        for (MimeBodyPart filePart : _attachments)
            multipart.addBodyPart(filePart);
        msg.setContent(multipart);

        Transport.send(msg, _user, _pass);
        return true;
    }

    /**
     * Authenticated SMTP on the submission port, with STARTTLS when the server offers it.
     */
    private Properties SetProperties() {
        Properties props = new Properties();
        props.put("mail.smtp.host", SMTP_HOST);
        props.put("mail.smtp.port", SMTP_PORT);
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");
        return props;
    }
}
