/*
 * Mutable bean for one payment, with no logic beyond its accessors and clone. Thirteen fields have
 * getters only, so they come in only through JSON mapping by field name. PayExample's fromJson
 * call fills waresname, appid, price and others this way. The remaining fields also have setters
 * for values added after parsing, as PayExample does with appkey and payId.
 */
package com.galdevik.api.entity;

/**
 * Pay parameters of one payment; the field names are PayParamCodec.paramNames.
 */
public class PayInfo extends AutoType implements Cloneable {

    private String waresname;
    private String appid;
    /**
     * appkey may come from the JSON and then be replaced by setAppkey, as PayExample does with the
     * encrypted key.
     */
    private String appkey;
    private String atetId;
    private String channelId;
    private String cpid;
    private String cpprivateinfo;
    private String deviceCode;
    private String deviceId;
    private String waresid;
    private String exorderno;
    private String gameName;
    private String userName;
    private String serverOrderno;
    private String serverId;
    private String partnerid;
    private String notifyurl;
    private String packageName;
    /**
     * Same name and type as LoginInfo's orientation.
     */
    private int orientation;
    /**
     * Read as isLogin and has no setter, so only the JSON key login sets it; if the key is
     * missing, it stays false.
     */
    private boolean login;
    private int payId;
    private int payType;
    /**
     * price and quantity are plain ints with no unit or bounds check here; PayExample passes 500
     * and 1.
     */
    private int price;
    private int quantity;
    /**
     * The field is named isUnicom while its accessors are isUnicom() and setUnicom(), so by field
     * name the JSON key is isUnicom, not unicom. The same holds for isBankcard and isAlipay.
     */
    private boolean isUnicom;
    private boolean isBankcard;
    private int userId;
    private boolean isAlipay;
    private int deviceType;
    private int amountType;

    public String getWaresname() {
        return waresname;
    }

    public String getAppid() {
        return appid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getAtetId() {
        return atetId;
    }

    public void setAtetId(String atetId) {
        this.atetId = atetId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getCpid() {
        return cpid;
    }

    public String getCpprivateinfo() {
        return cpprivateinfo;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getWaresid() {
        return waresid;
    }

    public String getExorderno() {
        return exorderno;
    }

    public String getGameName() {
        return gameName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getServerOrderno() {
        return serverOrderno;
    }

    public void setServerOrderno(String serverOrderno) {
        this.serverOrderno = serverOrderno;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getNotifyurl() {
        return notifyurl;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public boolean isLogin() {
        return login;
    }

    public int getPayId() {
        return payId;
    }

    public void setPayId(int payId) {
        this.payId = payId;
    }

    public int getPayType() {
        return payType;
    }

    public int getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public boolean isUnicom() {
        return isUnicom;
    }

    public void setUnicom(boolean unicom) {
        this.isUnicom = unicom;
    }

    public boolean isBankcard() {
        return isBankcard;
    }

    public void setBankcard(boolean bankcard) {
        this.isBankcard = bankcard;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isAlipay() {
        return isAlipay;
    }

    public void setAlipay(boolean alipay) {
        this.isAlipay = alipay;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getAmountType() {
        return amountType;
    }

    public void setAmountType(int amountType) {
        this.amountType = amountType;
    }

    /**
     * Object.clone copies each field into a new PayInfo. Every field is a String or a primitive,
     * so calling setters on the copy leaves the original untouched. The class's Cloneable is what
     * keeps super.clone from throwing.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
