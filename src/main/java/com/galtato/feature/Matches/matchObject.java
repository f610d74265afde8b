/*
 * Holds one match's profile: name, age and height as strings, four photo URIs, an id, a verified
 * flag kept both as the raw string and as a boolean, five double ratings, sex, and a few optional
 * text fields. The constructor fills most fields and sends the verified string through
 * setVerified, so the boolean is derived when the object is built. verifiedPhoto, hFor, badge and
 * tag stay null until their setters run. MatchesAdapter reads the four photo URIs to build its
 * slider pages.
 */
package com.galtato.feature.Matches;

public class matchObject {
    String firstname;
    String age;
    String height;
    /**
     * photo1URI is always shown by MatchesAdapter; photo2URI to photo4URI are skipped there when
     * they equal "".
     */
    String photo1URI;
    String photo2URI;
    String photo3URI;
    String photo4URI;
    String uid;
    String verified;
    double oRating;
    double chatRating;
    double dressRating;
    double dateRating;
    double likenessRating;
    String sex;
    String verifiedPhoto;
    /**
     * Derived from verified by setVerified, or set directly through the public
     * setVerifiedBol(boolean).
     */
    boolean verifiedBol;
    String hFor;
    String badge;
    String tag;

    /**
     * The parameter order is dateRating then dressRating, while the fields are assigned by name.
     * Both are doubles, so a caller that swaps them compiles and silently stores the values in the
     * wrong fields.
     */
    public matchObject(String firstname, String age, String height, String photo1URI, String photo2URI, String photo3URI, String photo4URI, String uid, String verified, double oRating, double chatRating, double dateRating, double dressRating, double likenessRating, String sex){
        this.firstname = firstname;
        this.age = age;
        this.height = height;
        this.photo1URI = photo1URI;
        this.photo2URI = photo2URI;
        this.photo3URI = photo3URI;
        this.photo4URI = photo4URI;
        this.uid = uid;
        // Goes through the setter rather than assigning the field, so verifiedBol is true when
        // this argument is "true". A null argument throws here.
        setVerified(verified);
        this.oRating = oRating;
        this.chatRating = chatRating;
        this.dressRating = dressRating;
        this.dateRating = dateRating;
        this.likenessRating = likenessRating;
        this.sex = sex;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String gethFor() {
        return hFor;
    }

    public void sethFor(String hFor) {
        this.hFor = hFor;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public double getLikenessRating() {
        return likenessRating;
    }

    public void setLikenessRating(double likenessRating) {
        this.likenessRating = likenessRating;
    }

    public String getVerifiedPhoto() {
        return verifiedPhoto;
    }

    public void setVerifiedPhoto(String verifiedPhoto) {
        this.verifiedPhoto = verifiedPhoto;
    }

    public double getChatRating() {
        return chatRating;
    }

    public void setChatRating(double chatRating) {
        this.chatRating = chatRating;
    }

    public double getDressRating() {
        return dressRating;
    }

    public void setDressRating(double dressRating) {
        this.dressRating = dressRating;
    }

    /**
     * Returns the same field as getVerifiedBol below.
     */
    public boolean isVerifiedBol() {
        return verifiedBol;
    }

    public void setVerifiedBol(boolean verifiedBol) {
        this.verifiedBol = verifiedBol;
    }

    public double getDateRating() {
        return dateRating;
    }

    public void setDateRating(double dateRating) {
        this.dateRating = dateRating;
    }

    public double getoRating() {
        return oRating;
    }

    public void setoRating(double oRating) {
        this.oRating = oRating;
    }

    public String getVerified() {
        return verified;
    }

    public boolean getVerifiedBol(){
        return verifiedBol;
    }

    /**
     * This no-argument private overload can only set the flag to true. The public
     * setVerifiedBol(boolean) above can set it to either value.
     */
    private void setVerifiedBol(){ verifiedBol = true;}

    /**
     * Only the exact string "true" changes the boolean, and the match is case-sensitive. Any other
     * value leaves it as it was. For example, setVerified("true") followed by setVerified("false")
     * leaves getVerified() returning "false" and verifiedBol still true. A null argument throws
     * NullPointerException on equals.
     */
    public void setVerified(String verified) {
        this.verified = verified;
        if(verified.equals("true")){
            setVerifiedBol();
        }
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getPhoto1URI() {
        return photo1URI;
    }

    public void setPhoto1URI(String photo1URI) {
        this.photo1URI = photo1URI;
    }

    public String getPhoto2URI() {
        return photo2URI;
    }

    public void setPhoto2URI(String photo2URI) {
        this.photo2URI = photo2URI;
    }

    public String getPhoto3URI() {
        return photo3URI;
    }

    public void setPhoto3URI(String photo3URI) {
        this.photo3URI = photo3URI;
    }

    public String getPhoto4URI() {
        return photo4URI;
    }

    public void setPhoto4URI(String photo4URI) {
        this.photo4URI = photo4URI;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
