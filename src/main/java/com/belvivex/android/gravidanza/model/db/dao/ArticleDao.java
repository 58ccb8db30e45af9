/*
 * Serves article rows filtered by the current user's age, together with week labels, a text search
 * and the index of the article to show first, all cached in public static lists. getAll fills
 * articles once, and later calls reuse it until resetDao clears articles and labels. getAllLabels,
 * searchArticles and getCurrentItem all build on getAll. searchArticles and getLabelsFounded share
 * the last search term and its results, so repeating a term returns the cached lists. installData
 * loads the table from a bundled SQL asset when the table looks empty.
 */
package com.belvivex.android.gravidanza.model.db.dao;

import android.content.Context;

import com.orm.SugarDb;
import com.belvivex.android.gravidanza.model.db.vo.Article;
import com.belvivex.android.gravidanza.model.db.vo.User;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ArticleDao {

    public static void resetDao(){
        try{
            if(articles != null) {
                articles.clear();
                articles = null;
            }
            if(labels != null) {
                labels.clear();
                labels = null;
            }
        }catch (Exception e){
            // do nothing
        }
    }

    public static void installData(Context context) {
        // Installs when fewer than two rows are not flagged deleted; the marker row saved first
        // has deleted 1, so it is not counted.
        if(Article.count(Article.class, "(deleted < ? ) OR (deleted IS NULL)", new String[]{"1"}) < 2){
            try {
                Article preEmptiness = new Article();
                preEmptiness.setDeleted(1);
                preEmptiness.save();
                SugarDb db = new SugarDb(context);
                // read the whole file and do a single execSQL
                InputStream is = context.getAssets().open("gravidanza_testi/article.sql");
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                String qry = "";
                String line = "";

                while ((line = reader.readLine()) != null) {

                    if (line != null) {
                        // Lines are concatenated with a leading space into one string that goes to
                        // a single execSQL call.
                        qry += " " + line.toString();
                    }
                }
                db.getWritableDatabase().execSQL(qry);
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    public static List<Article> articles;
    public static List<String> labels;

    public static List<Article> getAll(){
        // An empty cached list counts as not loaded, so a query that matched nothing runs again on
        // every call.
        if(articles == null || articles.size() < 1){
            articles = new ArrayList<>();
            User u = UserDao.getCurrentUser();
            Integer iAge = 25; // default age
            // The age stays 25 when there is no user or the birthday is 0 or less; otherwise it is
            // the whole years between now and the birthday timestamp.
            if(u!= null && u.getBirthday() > 0L){
                iAge = DateHelper.getYearsDifference(new Date(), DateHelper.timestamp2Date(u.getBirthday()));
            }
            // Keeps non-deleted rows whose eta_min to eta_max range contains the age, ordered by
            // settimana ascending; e.g. age 30 matches a row with range 18 to 35 but not one with
            // 35 to 45.
            articles = Article.find(Article.class, "(deleted IS NULL OR deleted < ?) AND eta_min <= ? AND eta_max >=?", new String[]{"1", iAge+"", iAge + "" }, null, "settimana ASC", null);
            if(articles == null ){
                articles = new ArrayList<>();
            }
        }
        return articles;
    }

    public static List<String> getAllLabels(){
        // Rebuilt when either list is null, so labels stays index-aligned with articles.
        if(articles == null || labels == null ){
            articles = getAll();
            labels = new ArrayList<>();
            if(articles != null) {
                for (Article a : articles) {
                    String lb = a.getSettimana() + "";
                    // A one-character week gets a trailing space before the degree sign, e.g. week
                    // 7 gives "7 °" and week 12 gives "12°", so labels have equal width.
                    if(lb != null && lb.length() == 1)lb +=" ";
                    lb += "°";
                    labels.add(lb);
                }
            }
        }
        return labels;
    }

    public static List<Article> articlesFounded = new ArrayList<>();
    public static List<String> labelFounded ;
    public static String search;

    public static List<Article> searchArticles(String settimana){
        if(articlesFounded == null) articlesFounded =new ArrayList<>();
        if(labelFounded == null) labelFounded =new ArrayList<>();
        if(search == null) search = "";
        if(settimana == null || settimana.length() < 1) return getAll(); // default
        // Repeating the last term returns the cached result without scanning; a new term replaces
        // both result lists before they are filled.
        if(search.equals(settimana))return articlesFounded;
        articlesFounded = new ArrayList<>();
        labelFounded = new ArrayList<>();
        search = settimana;

        if(getAll() != null){ // search text into titolo and testo
            for(Article a : getAll()){
                // Case-sensitive substring match on testo or titolo, so "word" does not match text
                // that only contains "Word".
                if( ( a.getTesto() != null && a.getTesto().contains(settimana) ) ||( a.getTitolo() != null && a.getTitolo().contains(settimana) )){
                    articlesFounded.add(a);
                    String lb = a.getSettimana() + "";
                    if(lb != null && lb.length() == 1)lb +=" ";
                    lb += "°";
                    labelFounded.add(lb);
                }
            }
        }
        return articlesFounded;
    }

    public static List<String> getLabelsFounded(String settimana){
        if(articlesFounded == null) articlesFounded =new ArrayList<>();
        if(labelFounded == null) labelFounded =new ArrayList<>();
        if(search == null) search = "";
        if(settimana == null || settimana.length() < 1) return getAllLabels(); // default
        if(search.equals(settimana))return labelFounded; // by cache
        // Runs the search, which fills labelFounded as a side effect.
        searchArticles(settimana);
        return labelFounded;
    }

    public static int getCurrentItem(String settimana){
        int i = 0; // default
        // A position is computed only when settimana is null or shorter than two characters and at
        // least two articles exist; otherwise 0 is returned.
        if((settimana==null || settimana.length()<2) && getAll() != null && getAll().size() >= 2) {
            int num = 0;
            try{
                // An exception leaves num at 0, and the week number minus one is clamped at 0
                // below.
                num = PregnancyWheel.pregnancyWeekNum() - 1;
            }catch (Exception e ){
                //do nothing
            }
            if(num < 0 ) num = 0;
            // first article whose week is after the current one
            for( i = 0 ; i < getAll().size() ; i ++ ){
                // Stops at the first article whose week is greater than num, or ends at the list
                // size when none is; e.g. weeks 1, 5 and 10 with num 4 give index 1.
                if(getAll().get(i).getSettimana()!=null && getAll().get(i).getSettimana() > num) {
                    break;
                }
            }
        }
            return i;
    }
}
