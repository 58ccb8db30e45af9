/*
 * Tracks the signed-in user through a static currentUser that getCurrentUser loads lazily and that
 * login, registration and logout replace. An active value above 0 marks a logged-in user, while
 * register saves users with active 0. logout records the user's code as the last synced user, then
 * clears pregnancy and app state and deletes all User rows.
 */
package com.belvivex.android.gravidanza.model.db.dao;

import com.google.gson.Gson;
import com.belvivex.android.gravidanza.GravidanzaApplication;
import com.belvivex.android.gravidanza.model.api.adapters.ConcreteAdapter;
import com.belvivex.android.gravidanza.model.api.entities.ApiElement;
import com.belvivex.android.gravidanza.model.db.vo.User;
import com.belvivex.android.gravidanza.model.utils.DateHelper;
import com.belvivex.android.gravidanza.model.wheel.PregnancyWheel;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class UserDao

        extends AbstractDao<User,ApiElement,ConcreteAdapter<ApiElement,User>> {





   public static User currentUser;

    public static void resetDao()
    {

        try {

            if (currentUser != null) {

                currentUser = null;


            }
        }catch(Exception ex)
        {
        }

    }

    /**
     * With no active, undeleted user, an unsaved new User is cached and returned, so the result is
     * not null and later calls skip the query until resetDao or logout. With several matches the
     * last one in the list wins.
     */
    public static User getCurrentUser()
    {
        if (currentUser==null) {

            currentUser = new User();

            List<User> users = User.find(User.class, "active>? AND  deleted < ?","0","1");

            if (users!=null && users.size()>0)
                currentUser = users.get(users.size()-1);


        }

        return currentUser;
    }


    /**
     * Finds the last inactive, undeleted user, the kind register saves; otherwise it returns a new
     * unsaved User.
     */
    public static User getRegistrationUser()
    {
        User user = new User();

         List<User> users = User.find(User.class, "active<? AND  deleted < ?","1","1");

         if (users!=null && users.size()>0)
             user = users.get(users.size()-1);

        return user;
    }


    /**
     * True only when the current user has remember-me set and is active; any exception thrown
     * while checking reads as false.
     */
    public static boolean isLogged()
    {

        boolean r=false;

        try {

              User u = UserDao.getCurrentUser();

            if (u!=null && u.isRememberMe() && u.getActive()>0)
                r = true;

        }
        catch (Exception ex)
        {

        }



        return r;
    }

    public static boolean checkLoginUser()
    {
        boolean result=true;


        return result;
    }

    public static boolean registration(User user)
    {
        boolean result=false;


                {

                  currentUser = user;
                  user.save();
                    result =true;

                }




        return result;

    }


    /**
     * Reuses the last stored user with this email and password, or builds a new one from them;
     * either way that user is made active and saved.
     */
    public static User login(String email,String password)
    {


        List<User> users = User.find( User.class, " (email=?) AND (password=?)  AND  deleted < ?", email,password,"1" );

        if (users!=null && users.size()>0)
            currentUser = users.get(users.size()-1);
        else {
            currentUser = new User();
            currentUser.setEmail(email);
            currentUser.setPassword(password);
        }

        currentUser.setActive(1);

        currentUser.save();




        return currentUser;
    }

    /**
     * On a match by code or email, the incoming user takes the last match's id so the save targets
     * that row; with no match, or when the lookup throws, it is saved as a new row.
     */
    public static User login(User user)
    {


        List<User> users = null;

        try {

            users = User.find(User.class, "(code=?) OR (email LIKE ?)", user.getCode(),user.getEmail());

        }
        catch(Exception ex)
        {
        }

        if (users!=null && users.size()>0) {

                try {
                    user.setId(users.get(users.size() - 1).getId());
                } catch (Exception ex) {
                }

                currentUser = user;
                currentUser.setActive(1);
                currentUser.setDeleted(0);

        }
        else
        {
            currentUser = user;
            currentUser.setActive(1);
            currentUser.setDeleted(0);
        }



        currentUser.save();




        return currentUser;
    }





    /**
     * The code must be read before currentUser is cleared. Deleting every User row means
     * getCurrentUser finds nothing until the next login.
     */
    public static void logout()
    {

        try {

            if (currentUser!=null)
            {

                GravidanzaApplication.getInstance().getConfiguration().setLastSyncUserID(currentUser.getCode());

            }

        }catch(Exception ex)
        {

        }


        PregnancyWheel.reset();
        currentUser = null;


        User.deleteAll(User.class);

        GravidanzaApplication.getInstance().resetStaticData();

    }




    /**
     * An empty or null map saves nothing; a missing email or password key leaves that field null.
     */
    public static void register(Map<String,String> fields)
    {

        if (fields!=null && fields.size()>=1)
        {

            User user = new User();

            user.setEmail(fields.get("email"));
            user.setPassword(fields.get("password"));
            user.setActive(0);
            user.save();
        }

    }


    @Override
    User instantiateDbElement() {
        return new User();
    }

    @Override

    ApiElement instantiateApiElement(String json) {


        return new Gson().fromJson(json,ApiElement.class);
    }







    /**
     * Returns null for ages of 0 or 1 and when no birthday is set, so callers must handle null.
     */
    public static Integer getAge()
    {
        Integer age = 0;

        if (getCurrentUser()!=null && getCurrentUser().getBirthday()>0)
            age = DateHelper.getYearsDifference(new Date(), DateHelper.timestamp2Date(getCurrentUser().getBirthday()));

        if (age>1) {
            return age;
        }else
            return null;

    }






}
