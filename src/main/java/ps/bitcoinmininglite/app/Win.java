package ps.bitcoinmininglite.app;

/**
 * One row of the winners table: a medal picture for the first three, a place number after them.
 */
public class Win {
    private String FIO;
    private int picture;
    private String number;
    private String winDate;

    /**
     * Medal row: number stays null.
     */
    public Win(String FIO, int picture, String winDate) {
        this.FIO = FIO;
        this.picture = picture;
        this.winDate = winDate;
    }

    /**
     * Place row: picture stays 0, so the row needs its number.
     */
    public Win(String FIO, String number, String winDate) {
        this.FIO = FIO;
        this.number = number;
        this.winDate = winDate;
    }

    public String getFIO() {
        return FIO;
    }

    public int getPicture() {
        return picture;
    }

    public String getNumber() {
        return number;
    }

    public String getWinDate() {
        return winDate;
    }
}
