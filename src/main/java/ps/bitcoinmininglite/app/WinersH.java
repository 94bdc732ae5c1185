/*
 * Holds one leaderboard row: a registration value, a referral code and a name, with a no-argument
 * constructor and setters for filling it field by field. Equality and the hash use only the
 * referral code. That lets `Winners` use `contains` to find the current user by code, whatever
 * their name or date.
 */
package ps.bitcoinmininglite.app;

import java.util.Objects;

public class WinersH {
    /**
     * `Winners.displayDate` parses this text with `Long.parseLong` as a count of hours.
     */
    private String REG_DATE;
    private String REF_CODE;
    private String Name;

    public WinersH(String REG_DATE, String REF_CODE, String Name){
        this.REG_DATE = REG_DATE;
        this.REF_CODE = REF_CODE;
        this.Name = Name;

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WinersH winersH = (WinersH) o;
        // one user, one referral code
        return Objects.equals(REF_CODE, winersH.REF_CODE);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that `equals` compares, so equal rows also share a hash
        // code; two null codes count as equal.
        return Objects.hash(REF_CODE);
    }


    public WinersH(){

    }

    public String getREG_DATE() {
        return REG_DATE;
    }

    public void setREG_DATE(String REG_DATE) {
        this.REG_DATE = REG_DATE;
    }

    public String getREF_CODE() {
        return REF_CODE;
    }

    public void setREF_CODE(String REF_CODE) {
        this.REF_CODE = REF_CODE;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }


}
