/*
 * Mutable holder that pairs a user's company and assigned roles with the full lists of available
 * roles and companies, exposed both as public fields and through getters and setters.
 */
package com.melnenix.mvc.controllers;

import java.util.List;

/**
 * The setters store the given references as they are, so callers and this object share the same
 * lists.
 */
public class UserConstruct {

    public CompanyConstruct userCompany;
    public List<RoleConstruct> userRoles;

    public List<RoleConstruct> roles;
    public List<CompanyConstruct> companies;

    public UserConstruct() {

    }

    public CompanyConstruct getUserCompany() {
        return userCompany;
    }

    public void setUserCompany(CompanyConstruct userCompany) {
        this.userCompany = userCompany;
    }

    public List<RoleConstruct> getUserRoles() {
        return userRoles;
    }

    public void setUserRoles(List<RoleConstruct> userRoles) {
        this.userRoles = userRoles;
    }

    public List<RoleConstruct> getRoles() {
        return roles;
    }

    public void setRoles(List<RoleConstruct> roles) {
        this.roles = roles;
    }

    public List<CompanyConstruct> getCompanies() {
        return companies;
    }

    public void setCompanies(List<CompanyConstruct> companies) {
        this.companies = companies;
    }

}
