/*
 * Serves user-management operations through one shared instance built at class load, since the
 * constructor is private. A static block fills a list with three security questions that
 * getSecurityQuestions hands out. The other methods check or replace an ACUser's password, or copy
 * a chosen question's key and answer onto the user, each by delegating to the ACUser passed in.
 */
package com.melnenix.viewer.admin.usermgmt.logic;

import com.melnenix.viewer.admin.usermgmt.SecurityQuestionVO;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.expensemap.framework.exception.UserManagementException;

import java.util.ArrayList;
import java.util.List;

public class UserManagementLogic {
    private static UserManagementLogic logic = new UserManagementLogic();

    
    private UserManagementLogic () {

    }
    public static UserManagementLogic getInstance() {
        return logic;
    }
    static List<SecurityQuestionVO> securityQuestionList = new ArrayList<SecurityQuestionVO>();
    

    static {
        securityQuestionList.add (new SecurityQuestionVO ("security.key.maidenname",
                                                          "What is your mother's maiden name?"));
        securityQuestionList.add (new SecurityQuestionVO ("security.key.cityofbirth",
                                                          "Which city were you born?"));
        securityQuestionList.add (new SecurityQuestionVO ("security.key.petname",
                                                          "What is your pet's name?"));           
                                  
    }

    public SecurityQuestionVO[] getSecurityQuestions() {
        // Returns a new array on each call, so changing the array leaves the shared list intact,
        // though the SecurityQuestionVO objects in it are the same shared instances.
        return securityQuestionList.toArray(new SecurityQuestionVO []{});
    }
    
    public boolean validateUserOldPassword (ACUser acUser, String password) throws UserManagementException {
        boolean flag = false;
        if (acUser.passwordMatches (password)) {
            flag = true;
        }
        return flag;
    }

    public void changeUserDetails (ACUser acUser, String password) {
        acUser.setPasswordAndEncrypt (password);
    }

    public void updateUserSecurityQuestion (ACUser acUser, SecurityQuestionVO question) {
        acUser.setSecurityResourceKey (question.getQuestionKey ());
        // The answer is null if setAnswer was never called on the question.
        acUser.setSecurityAnswer(question.getAnswer());
    }    
}
