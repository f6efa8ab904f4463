/*
 * Plain mutable holder of the three 3-D Secure values a confirmed card booking carries: paReq,
 * acsUrl and the post page, each null until set.
 */
package com.ralvirex.premium.taxipro.model.entities;

/**
 * 3-D Secure data returned with a confirmed card booking.
 */
public class SagePay3DAuth
{
    private String paReq;
    private String acsUrl;
    private String threeDSecurePostPage;

    public String getPaReq()
    {
        return paReq;
    }

    public void setPaReq(String paReq)
    {
        this.paReq = paReq;
    }

    public String getAcsUrl()
    {
        return acsUrl;
    }

    public void setAcsUrl(String acsUrl)
    {
        this.acsUrl = acsUrl;
    }

    public String getThreeDSecurePostPage()
    {
        return threeDSecurePostPage;
    }

    public void setThreeDSecurePostPage(String threeDSecurePostPage)
    {
        this.threeDSecurePostPage = threeDSecurePostPage;
    }
}
