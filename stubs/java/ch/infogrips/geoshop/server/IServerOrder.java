/*
 * Stand-in for the maker's ch.infogrips.geoshop.server.IServerOrder, which cannot be had: an
 * order of one product with the delivery address, the language and the server it goes to.
 */
package ch.infogrips.geoshop.server;

import java.io.Serializable;

public class IServerOrder implements Serializable {

    private IServerProduct product = new IServerProduct();
    private int language;
    private String server;
    private String name1;
    private String name2;
    private String adr1;
    private String adr2;
    private String zip;
    private String city;
    private String country;
    private String tel;
    private String fax;
    private String email;
    private String remark;

    public IServerProduct getProduct() {
        return product;
    }

    public void setProduct(IServerProduct product) {
        this.product = product;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getName1() {
        return name1;
    }

    public void setName1(String name1) {
        this.name1 = name1;
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public String getAdr1() {
        return adr1;
    }

    public void setAdr1(String adr1) {
        this.adr1 = adr1;
    }

    public String getAdr2() {
        return adr2;
    }

    public void setAdr2(String adr2) {
        this.adr2 = adr2;
    }

    public String getZIP() {
        return zip;
    }

    public void setZIP(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getEMail() {
        return email;
    }

    public void setEMail(String email) {
        this.email = email;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
