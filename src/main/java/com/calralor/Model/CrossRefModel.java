/*
 * Holds one article's bibliographic data and moves it in two ways. Gson maps the annotated fields
 * to and from JSON keys, and Parcelable copies the object through a Parcel between Android
 * components. The Parcel constructor and writeToParcel must handle the same fields in the same
 * order, since a Parcel is read by position; adding a field to only one of them shifts every later
 * value. The favourite and own-article flags travel in the parcel but have no JSON key, while type
 * and serionNumber have JSON keys but are not parcelled.
 */
package com.calralor.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CrossRefModel implements Parcelable {

    @Expose
    @SerializedName("Title")
    private String title;
    @Expose
    @SerializedName("DOI")
    private String dOI;
    @Expose
    @SerializedName("Volume")
    private String volume;
    /**
     * Stays null when the JSON has no Author key. writeStringList writes a -1 length for null, and
     * createStringArrayList reads that back as null, so null survives parcelling.
     */
    @Expose
    @SerializedName("Author")
    private List<String> author = null;
    @Expose
    @SerializedName("Page")
    private String page;
    @Expose
    @SerializedName("JournalName")
    private String journalname;
    @Expose
    @SerializedName("Issue")
    private String issue;
    @Expose
    @SerializedName("PublishedOnline")
    private String publishedonline;
    @Expose
    @SerializedName("URL")
    private String url;
    @Expose
    @SerializedName("FullJournalName")
    private String fulljournalname;
    @Expose
    @SerializedName("ISSN")
    private String issn;
    @Expose
    @SerializedName("ISSNType")
    private String issntype;
    @Expose
    @SerializedName("ImpactFactor")
    private String impactfactor;

    /**
     * isFavourite and isLoaded have no JSON key and are set only in code; isFavourite is parcelled
     * and isLoaded is not.
     */
    private boolean isFavourite;
    private boolean isLoaded;
    /**
     * type and serionNumber come from JSON but are not written to the parcel, so a parcelled copy
     * reads them back as 0.
     */
    @Expose
    @SerializedName("type")
    private int type;
    @Expose
    @SerializedName("serionNumber")
    private int serionNumber;
    /**
     * isMyArticle is parcelled; articleSerialNumber is neither parcelled nor mapped from JSON.
     */
    private boolean isMyArticle;
    private int articleSerialNumber;

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSerionNumber() {
        return serionNumber;
    }

    public void setSerionNumber(int serionNumber) {
        this.serionNumber = serionNumber;
    }

    public boolean isMyArticle() {
        return isMyArticle;
    }

    public void setMyArticle(boolean myArticle) {
        isMyArticle = myArticle;
    }

    public int getArticleSerialNumber() {
        return articleSerialNumber;
    }

    public void setArticleSerialNumber(int articleSerialNumber) {
        this.articleSerialNumber = articleSerialNumber;
    }

    /**
     * Gson and callers build instances here, and every field starts as null, false or 0.
     */
    public CrossRefModel() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. The two flags come last as
     * one byte each, and any nonzero byte means true.
     */
    protected CrossRefModel(Parcel in) {
        title = in.readString();
        dOI = in.readString();
        volume = in.readString();
        author = in.createStringArrayList();
        page = in.readString();
        journalname = in.readString();
        issue = in.readString();
        publishedonline = in.readString();
        url = in.readString();
        fulljournalname = in.readString();
        issn = in.readString();
        issntype = in.readString();
        impactfactor = in.readString();
        isFavourite = in.readByte() != 0;
        isMyArticle = in.readByte() != 0;
    }

    /**
     * Booleans are written as byte 1 or 0, to match the != 0 test used when reading.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(dOI);
        dest.writeString(volume);
        dest.writeStringList(author);
        dest.writeString(page);
        dest.writeString(journalname);
        dest.writeString(issue);
        dest.writeString(publishedonline);
        dest.writeString(url);
        dest.writeString(fulljournalname);
        dest.writeString(issn);
        dest.writeString(issntype);
        dest.writeString(impactfactor);
        dest.writeByte((byte) (isFavourite ? 1 : 0));
        dest.writeByte((byte) (isMyArticle ? 1 : 0));
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays when unparcelling; newArray returns an
     * array of the given size filled with nulls.
     */
    public static final Creator<CrossRefModel> CREATOR = new Creator<CrossRefModel>() {
        @Override
        public CrossRefModel createFromParcel(Parcel in) {
            return new CrossRefModel(in);
        }

        @Override
        public CrossRefModel[] newArray(int size) {
            return new CrossRefModel[size];
        }
    };

    /**
     * Returns the same static CREATOR instance.
     */
    public static Creator<CrossRefModel> getCREATOR() {
        return CREATOR;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getdOI() {
        return dOI;
    }

    public void setdOI(String dOI) {
        this.dOI = dOI;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public List<String> getAuthor() {
        return author;
    }

    public void setAuthor(List<String> author) {
        this.author = author;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getJournalname() {
        return journalname;
    }

    public void setJournalname(String journalname) {
        this.journalname = journalname;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getPublishedonline() {
        return publishedonline;
    }

    public void setPublishedonline(String publishedonline) {
        this.publishedonline = publishedonline;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFulljournalname() {
        return fulljournalname;
    }

    public void setFulljournalname(String fulljournalname) {
        this.fulljournalname = fulljournalname;
    }

    public String getIssn() {
        return issn;
    }

    public void setIssn(String issn) {
        this.issn = issn;
    }

    public String getIssntype() {
        return issntype;
    }

    public void setIssntype(String issntype) {
        this.issntype = issntype;
    }

    public String getImpactfactor() {
        return impactfactor;
    }

    public void setImpactfactor(String impactfactor) {
        this.impactfactor = impactfactor;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean favourite) {
        isFavourite = favourite;
    }

    /**
     * Returns 0 because the parcel holds no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
