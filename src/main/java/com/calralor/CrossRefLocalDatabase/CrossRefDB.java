/*
 * Keeps a CrossRef reader's local data in one SQLite file on external storage: a search-term
 * history, a "my articles" list, a favorites list and a table holding the latest search results.
 * onCreate builds the three user tables, while the search-result table is built only by
 * createSearchRecordtable, which must run before insertSearchResult or getSearchCrossrefList can
 * find it. Article and favorite rows keep the whole model as a JSON string that Gson turns back
 * into a CrossRefModel, whereas search results are stored column by column with authors joined by
 * commas. Most methods open a connection from the helper and close it before returning, but the
 * existence checks, insertSearchResult and InsertSearchHistroy leave it open; InsertSearchHistroy
 * and the two Readable-based deletes keep their handle in the shared sql field that CloseDB
 * closes.
 */
package com.calralor.CrossRefLocalDatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.calralor.Activity.MyApplication;
import com.calralor.Model.CrossRefModel;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CrossRefDB extends SQLiteOpenHelper{
    SQLiteDatabase sql;
    static final int DB_VERSION = 1;
    Context con;
    static String DB_DBNAME;
    public static String strLocalDatabaseName = "1001CrossRef.db";
    /**
     * Built once when the class loads. Because the name passed to SQLiteOpenHelper is an absolute
     * path, the file is opened at this location instead of the app's private database folder.
     */
    public static String strFullDbPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/CrossRef/"+strLocalDatabaseName;
    public static final String DATABASE_NAME = strFullDbPath;
    static final String DB_TABLE_SEARCH_HISTROY = "table_search_term_history";
    static final String DB_TABLE_FAVORITES = "table_favorite";
    static final String DB_TABLE_MY_ARTICLE = "table_my_article";
    CrossRefDB crossRefDB;
    public static final String TABLE_SEARCH_RECORD = "table_search_records";
    /**
     * Uses SEARCH_KEYWORD, which is declared further down; this works because it is a static
     * constant and already has its value before any instance field initializer runs.
     */
    String StrQueryHistroy = "create table "+DB_TABLE_SEARCH_HISTROY+"("+
            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+SEARCH_KEYWORD+" string"+")";
    static final String SEARCH_KEYWORD = "search_keyword";
    static final String IS_ARTICLE = "is_articles";
    static final String IS_FAVORITE = "is_favorite";
    static final String ARTICLE_ROWID = "article_rowid";
    static final String ARTICLE_DATE = "article_date";
    static final String ARTICLE_DOI = "article_doi";
    static final String ARTICLE_FULL_INFO = "article_full_info";
    /**
     * ARTICLE_FULL_INFO holds the model as JSON, and IS_ARTICLE is set to "1" on insert so that
     * getMyArticle's filter matches the row.
     */
    String strQueryMyArticle = "CREATE TABLE " + DB_TABLE_MY_ARTICLE
                    +"("+ ARTICLE_ROWID+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    +ARTICLE_DOI+                   " TEXT,"
                    +ARTICLE_FULL_INFO + " TEXT,"
                    +ARTICLE_DATE+                  " TEXT,"
                    +IS_ARTICLE+ " TEXT "+")";
    /**
     * Same layout as the article table, with IS_FAVORITE as the flag that getFavourites filters
     * on.
     */
    String strQueryMyFavorites ="CREATE TABLE " + DB_TABLE_FAVORITES
            +"("+ ARTICLE_ROWID+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            +ARTICLE_DOI+                   " TEXT,"
            +ARTICLE_FULL_INFO + " TEXT,"
            +ARTICLE_DATE+                  " TEXT,"
            +IS_FAVORITE+ " TEXT "+")";


    /**
     * The file is not opened here; SQLiteOpenHelper opens it, and runs onCreate or onUpgrade if
     * needed, on the first getWritableDatabase or getReadableDatabase call.
     */
    public CrossRefDB(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file has no schema yet, so a change to these statements does not
        // reach an existing file unless DB_VERSION is raised and onUpgrade runs.
        db.execSQL(StrQueryHistroy);
        db.execSQL(strQueryMyArticle);
        db.execSQL(strQueryMyFavorites);
    }

    /**
     * Returns the shared instance if one has been set; otherwise it builds a new helper on the
     * application context and does not store it, so each call made while instance is null yields a
     * separate object.
     */
    public static CrossRefDB getInstance() {
        if (instance != null) {
            return instance;
        } else {
            return new CrossRefDB(MyApplication.getInstance());
        }
    }

    public static CrossRefDB instance = null;

    public void createSearchRecordtable() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Dropping first means every call starts an empty results table, removing whatever the
            // previous search stored.
            db.execSQL("DROP TABLE IF EXISTS table_search_records");
            db.execSQL("CREATE TABLE table_search_records" + "("
                    + "ROW_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, Title TEXT, DOI TEXT, "
                    + "Volume TEXT, Author TEXT, Page TEXT, JournalName TEXT, Issue TEXT, PublishedOnline TEXT, URL TEXT, FullJournalName TEXT, ISSN TEXT, ISSNType TEXT, ImpactFactor TEXT" + ")");
            // Copy of the statement above, used only for the log line below; it is never executed.
            String CREATE_SEARCH_TABLE = "CREATE TABLE table_search_records" + "("
                    + "ROW_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, Title TEXT, DOI TEXT, "
                    + "Volume TEXT, Author TEXT, Page TEXT, JournalName TEXT, Issue TEXT, PublishedOnline TEXT, URL TEXT, FullJournalName TEXT, ISSN TEXT, ISSNType TEXT, ImpactFactor TEXT" + ")";
            Log.e("Search_Table",CREATE_SEARCH_TABLE);

        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        // Reached after a caught failure too, so the connection is closed in both cases.
        db.close();
    }

    public void dropSearchRecordTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Without IF EXISTS this throws when the table is missing; the catch prints the trace
            // and the method still closes the connection.
            db.execSQL("drop table "+TABLE_SEARCH_RECORD);

        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        db.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the three user tables and recreates them, so their rows are lost on upgrade; the
        // search-record table is left as it is.
        db.execSQL("drop table if exists "+DB_TABLE_SEARCH_HISTROY);
        db.execSQL("drop table if exists "+DB_TABLE_MY_ARTICLE);
        db.execSQL("drop table if exists "+DB_TABLE_FAVORITES);
        onCreate(db);
    }
    public void CloseDB(){
        sql.close();
    }

    /**
     * Adds a row even when the keyword is already stored; callers that want unique terms must
     * check ifExistsSearchTerm first. The autoincrement id keeps the insertion order that
     * getSearchHistroy sorts on.
     */
    public void InsertSearchHistroy(String str_history_text){
        sql= this.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put(SEARCH_KEYWORD, str_history_text);
        sql.insert(DB_TABLE_SEARCH_HISTROY, null, values);
        Log.e("search_keyword", str_history_text+"_");
    }

    /**
     * Writes one row per model into the table created by createSearchRecordtable and returns the
     * row id of the last insert. For example, three models inserted right after that table is
     * recreated return 3; an empty list returns -1, and so does a last row that fails to insert.
     */
    public long insertSearchResult(ArrayList<CrossRefModel> searchResultStoreDB) {
        Log.e("insertSearchResult", "insertSearchResult_");
        long lastRowId = -1;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            for (int i = 0; i < searchResultStoreDB.size(); i++) {
                CrossRefModel obj = searchResultStoreDB.get(i);

                ContentValues values = new ContentValues();
                values.put("Title", obj.getTitle());
                values.put("DOI", obj.getdOI());
                values.put("Volume", obj.getVolume());
                ArrayList<String> strArrayListAuthor = new ArrayList<>();
                // Both branches copy every author in order; an empty author list leaves
                // strArrayListAuthor empty, so Author is stored as "". A null author list throws
                // here and the outer catch ends the loop, skipping the remaining models.
                if (obj.getAuthor().size() == 1) {
                    strArrayListAuthor.add(obj.getAuthor().get(0));
                } else if (obj.getAuthor().size() > 1) {
                    for (int j = 0; j < obj.getAuthor().size(); j++) {
                        strArrayListAuthor.add(obj.getAuthor().get(j));
                    }
                }
                // Authors ["A", "B"] are stored as "A,B", which getSearchCrossrefList splits back
                // on the comma.
                values.put("Author", strArrayListAuthor.size() > 0 ? TextUtils.join(",", strArrayListAuthor) : "");
                values.put("Page", obj.getPage());
                values.put("JournalName", obj.getJournalname());
                values.put("Issue", obj.getIssue());
                values.put("PublishedOnline",obj.getPublishedonline());
                values.put("URL", obj.getUrl());
                values.put("FullJournalName", obj.getFulljournalname());
                values.put("ISSN", obj.getIssn());
                values.put("ISSNType", obj.getIssntype());
                values.put("ImpactFactor", obj.getImpactfactor());


                try {
                    try {
                         // ROW_ID is never set in the values, so each row gets a fresh id and the
                         // REPLACE policy does not overwrite existing rows. A failing row gives -1
                         // and the loop moves on to the next model.
                         lastRowId = db.insertWithOnConflict(TABLE_SEARCH_RECORD, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } finally {

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return lastRowId;
    }
    /**
     * Does not check for an existing DOI, so callers should use ifExistsMyArticle to avoid
     * duplicates. The date is stored exactly as given and is later the sort key in getMyArticle,
     * so its text format decides the order.
     */
    public long insertMyArticle(String article_doi, String article_full_info, String article_pubdate) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ARTICLE_DOI, article_doi);
        values.put(ARTICLE_FULL_INFO, article_full_info);
        values.put(ARTICLE_DATE, article_pubdate);
        values.put(IS_ARTICLE, "1");
        long row = -1;

        try {
            row = db.insert(DB_TABLE_MY_ARTICLE, null, values);
            Log.e("Myaa article_pubdate", article_pubdate+"");
            Log.e("Myaa_info", article_full_info+"");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return row;
    }
    public long insertFavourite(String article_doi, String article_full_info) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ARTICLE_DOI, article_doi);
        values.put(ARTICLE_FULL_INFO, article_full_info);
        // Favorites take the current time instead of a caller-supplied date.
        values.put(ARTICLE_DATE, getDateTime());
        values.put(IS_FAVORITE, "1");
        long row = -1;

        try {
            row = db.insert(DB_TABLE_FAVORITES, null, values);
            Log.e("Favourite inserted", row+"");
            Log.e("article_full_info", article_full_info+"");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return row;
    }
    /**
     * Fields run from year down to second with fixed widths, so plain string order matches time
     * order, which getFavourites' descending sort on this column depends on.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }
    public ArrayList<CrossRefModel> getSearchCrossrefList() {
        ArrayList<CrossRefModel> CrossRefList = new ArrayList<CrossRefModel>();
        SQLiteDatabase mDB = this.getReadableDatabase();
        Cursor mCur = null;
        try {
            // If the table has not been created yet this throws, and the catch returns an empty
            // list.
            mCur = mDB.rawQuery("SELECT  * FROM " + TABLE_SEARCH_RECORD, null);
            if (mCur != null) {
                // The result of moveToFirst is not checked; on an empty table the first getString
                // throws, and the catch returns the still-empty list.
                mCur.moveToFirst();
                do {
                    CrossRefModel objCRFModel = new CrossRefModel();

                    objCRFModel.setTitle(mCur.getString(mCur.getColumnIndex("Title")));
                    objCRFModel.setdOI(mCur.getString(mCur.getColumnIndex("DOI")));
                    objCRFModel.setVolume(mCur.getString(mCur.getColumnIndex("Volume")));

                    // authors are stored comma-joined in a single column
                    String strAuthorsCollection = mCur.getString(mCur.getColumnIndex("Author"));
                    // An author name that itself contains a comma comes back as two entries, and a
                    // stored "" becomes a list with one empty string.
                    String[] strAuthorsArrayCollection = strAuthorsCollection.split(",");
                    List<String> author = new ArrayList<String>();
                    for (int i = 0; i < strAuthorsArrayCollection.length; i++) {
                        author.add(strAuthorsArrayCollection[i]);
                    }
                    objCRFModel.setAuthor(author);

                    objCRFModel.setPage(mCur.getString(mCur.getColumnIndex("Page")));

                    objCRFModel.setJournalname(mCur.getString(mCur.getColumnIndex("JournalName")));

                    objCRFModel.setIssue(mCur.getString(mCur.getColumnIndex("Issue")));

                    objCRFModel.setPublishedonline(mCur.getString(mCur.getColumnIndex("PublishedOnline")));

                    objCRFModel.setUrl(mCur.getString(mCur.getColumnIndex("URL")));

                    objCRFModel.setFulljournalname(mCur.getString(mCur.getColumnIndex("FullJournalName")));

                    objCRFModel.setIssn(mCur.getString(mCur.getColumnIndex("ISSN")));

                    objCRFModel.setIssntype(mCur.getString(mCur.getColumnIndex("ISSNType")));

                    objCRFModel.setImpactfactor(mCur.getString(mCur.getColumnIndex("ImpactFactor")));

                    CrossRefList.add(objCRFModel);
                }
                while (mCur.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCur != null) {
                mCur.close();
            }
            mDB.close();
        }
        return CrossRefList;
    }
    public List<CrossRefModel> getFavourites(){
        SQLiteDatabase db = this.getReadableDatabase();
        List<CrossRefModel> listarticle_data=new ArrayList<CrossRefModel>();
        Gson gSon=new Gson();
        String checkQuery=null;
        Cursor mCursor = null;

        try {
            checkQuery=ARTICLE_DATE + " DESC";
            // The flag column has TEXT affinity, so SQLite compares the literal 1 as the text '1'
            // that insertFavourite stores; rows come back newest first.
            mCursor =  db.query(DB_TABLE_FAVORITES,null,IS_FAVORITE + " = 1",
                    null, null, null, checkQuery);
            if (mCursor != null) {


                if (mCursor.moveToFirst()) {
                    do {
                        String strData=mCursor.getString(mCursor.getColumnIndex(ARTICLE_FULL_INFO));
                        // Invalid JSON throws here; the catch then returns only the favorites read
                        // before that row.
                        CrossRefModel obj=gSon.fromJson(strData, CrossRefModel.class);
                        listarticle_data.add(obj);

                    } while (mCursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            db.close();
        }
        return listarticle_data;
    }
    public List<CrossRefModel> getMyArticle(){
        SQLiteDatabase db = this.getReadableDatabase();
        List<CrossRefModel> listarticle_data=new ArrayList<CrossRefModel>();
        Gson gSon=new Gson();
        String checkQuery=null;
        Cursor mCursor = null;

        try {
            // Sorted by the caller-supplied publication date text, so the order depends on how
            // callers format that value.
            checkQuery=ARTICLE_DATE + " DESC";
            Log.e("checkQuery", checkQuery);
            mCursor =  db.query(DB_TABLE_MY_ARTICLE,null,IS_ARTICLE + " = 1",
                                null, null, null, checkQuery);
            if (mCursor != null) {


                if (mCursor.moveToFirst()) {
                    do {
                        String strData=mCursor.getString(mCursor.getColumnIndex(ARTICLE_FULL_INFO));
                        // Rebuilds the model from the JSON saved by insertMyArticle; a bad row
                        // ends the loop and the catch returns the rows collected so far.
                        CrossRefModel obj=gSon.fromJson(strData, CrossRefModel.class);
                        listarticle_data.add(obj);

                    } while (mCursor.moveToNext());
                }
            }
        } catch (Exception e) {
                e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            db.close();
        }
        return listarticle_data;
    }
    public List<String> getSearchHistroy(){
        SQLiteDatabase db = this.getReadableDatabase();
        List<String> listarticle_data=new ArrayList<String>();
        Gson gSon=new Gson();
        String checkQuery=null;
        Cursor mCursor = null;

        try {
            // Oldest search first; a term stored several times appears that many times in the
            // list.
            checkQuery="id ASC";
            mCursor =  db.query(DB_TABLE_SEARCH_HISTROY,new String[]{"id", SEARCH_KEYWORD}, null,
                    null, null, null, checkQuery);
            if (mCursor != null) {


                if (mCursor.moveToFirst()) {
                    do {
                        String strData=mCursor.getString(mCursor.getColumnIndex(SEARCH_KEYWORD));
                        listarticle_data.add(strData);

                    } while (mCursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            db.close();
        }
        return listarticle_data;
    }
    public boolean ifExistsMyArticle(String doi) {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null doi becomes the text "null" through String.valueOf, so it matches only a row
        // whose DOI is that text. The connection is left open after the check.
        Cursor cursor = db.rawQuery("SELECT article_doi FROM " + DB_TABLE_MY_ARTICLE + " WHERE article_doi= ?", new String[]{String.valueOf(doi)});
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        return exists;
    }
    public boolean ifExistsFavorite(String doi) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Same lookup as ifExistsMyArticle, run against the favorites table.
        Cursor cursor = db.rawQuery("SELECT article_doi FROM " + DB_TABLE_FAVORITES + " WHERE article_doi= ?", new String[]{String.valueOf(doi)});
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        return exists;
    }
    public boolean ifExistsSearchTerm(String strTerm) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Exact, case-sensitive match on the keyword text, since the default BINARY collation
        // applies.
        Cursor cursor = db.rawQuery("SELECT " + SEARCH_KEYWORD + " FROM " + DB_TABLE_SEARCH_HISTROY + " WHERE " + SEARCH_KEYWORD + "= ?", new String[]{String.valueOf(strTerm)});
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        return exists;
    }
    public void deleteMyArticleSingle(String strDoi){
        try {
            SQLiteDatabase db= this.getWritableDatabase();
            // Removes every article row with this DOI; any error is swallowed, so callers get no
            // sign of failure.
            db.execSQL("DELETE FROM "+DB_TABLE_MY_ARTICLE+" WHERE "+ARTICLE_DOI+"=?", new Object[]{String.valueOf(strDoi)});
            db.close();
        }catch (Exception e){}
    }
    public void deleteFavoriteSingle(String strDoi){
        try {
            // getReadableDatabase normally hands back the same writable connection, which is why
            // the delete below can succeed; the handle also replaces whatever the shared sql field
            // held before.
            sql= this.getReadableDatabase();
            sql.delete(DB_TABLE_FAVORITES,ARTICLE_DOI+"=?",new String[]{String.valueOf(strDoi)});
            sql.close();
        }catch (Exception e){}
    }
    /**
     * Every row with that keyword is removed.
     */
    public void deleteSearchHistroy(String strSearchTerm) {
        try{
            // Reuses the shared sql field and closes it afterwards, so a later CloseDB call acts
            // on this already closed handle.
            sql= this.getReadableDatabase();
            sql.delete(DB_TABLE_SEARCH_HISTROY, SEARCH_KEYWORD+"=?", new String[]{String.valueOf(strSearchTerm)});
            Log.e("strSearchTerm_history: ", strSearchTerm);
            sql.close();
        }catch (Exception e){}

    }
}
