package ps.bitcoinmininglite.app;

/**
 * One link bonus from quests.json: tapping it opens url, and number is credited to the count.
 */
public class BonusElement {
    String title;
    long number;
    String text;
    private String url;

    /**
     * title, number and text are package-visible and read directly, as BonusTest reads title; url
     * is read only through getUrl.
     */
    public BonusElement(String title, long number, String text, String url) {
        this.title = title;
        this.number = number;
        this.text = text;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
