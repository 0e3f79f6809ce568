package pl.bellenex.moja.dto;

import androidx.core.text.HtmlCompat;

import java.io.Serializable;
import java.util.List;

/**
 * A message from an FCM data message, handed from FCMService through the notification to
 * FCMReceiver.
 */
public class MessageDTO implements Serializable {
    private String id;
    private String subject;
    private String content;
    private List<String> category;

    public void setId(String id) {
        this.id = id;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getCategory() {
        return category;
    }

    public void setCategory(List<String> category) {
        this.category = category;
    }

    public String getSubjectStripped() {
        return strip(subject);
    }

    public String getContentStripped() {
        return strip(content);
    }

    /** The text without its HTML markup, as a notification shows it. */
    private static String strip(String html) {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim();
    }
}
