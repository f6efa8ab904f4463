/*
 * Applies a user's promotion code through two server requests, keeps the resulting code in private
 * shared preferences, and tracks which booking that code is tied to. The three-argument
 * applyPromoCode fetches the user's promotions, stamps each with the entered code and prevalidates
 * them. The two-argument form then stores every entry whose reason is empty through setPromoCode,
 * which also sets the static PROMO that getDiscount reads. setPromoBookingId ties the stored code
 * to a booking; checkForPromoCode re-applies a stored code only while no booking is tied to it;
 * resetBookingId and removePromoCode act only when the given booking id matches the stored one.
 */
package com.belterel.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.PromotionDetail;
import com.ralvirex.premium.taxipro.model.requests.UserPromotionsRequest;
import com.ralvirex.premium.taxipro.model.requests.ValidateUserPromotionsRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.UserPromotionsResponse;
import com.ralvirex.premium.taxipro.model.respsonses.ValidateUserPromotionsResponse;
import com.belterel.TaxiProApp;

import java.util.ArrayList;
import java.util.List;

public class PromotionsTool {
    /**
     * Last promotion stored by setPromoCode, shared by all callers; removePromoCode sets it back
     * to null, and getDiscount returns 0 while it is null.
     */
    public static PromotionDetail PROMO = null;
    private static final String PROMOTIONS_SHARED_PREFERENCES = "PROMO_PREFS";
    private static final String PROMOTIONS_PROMOTION_ID_KEY = "PROMOTION_ID";
    private static final String PROMOTIONS_BOOKING_ID_KEY = "PROMO_BOOKING_REF";
    /**
     * Default read back when no booking id is stored, so the checks treat it as "not tied to a
     * booking".
     */
    public static final int NO_BOOKING_ID = -1;
    /**
     * Default read back when no code is stored; it is also the reason value for which the
     * two-argument applyPromoCode stores a promotion.
     */
    public static final String NO_PROMOTION_CODE = "";

    /**
     * Sends the stamped list with the prevalidate flag set and hands the server's reply,
     * unchanged, to on_complete.
     */
    private static void validatePromoCode(final Context activity, List<PromotionDetail> promo_list, Action<BaseResponse> on_complete) {
        ValidateUserPromotionsRequest request = new ValidateUserPromotionsRequest();

        request.setPromtions(promo_list);
        request.setPrevalidate(true);

        TaxiProApp.getCommunicator().makeRequest(request, on_complete);
    }

    /**
     * The first request carries no code, so the entered code is written only into the promotions
     * the server returns. A failed or null reply gives on_complete null. A successful reply with
     * promotions goes on to validation. A successful reply with none gives on_complete a locally
     * built successful validation response instead.
     */
    public static void applyPromoCode(final Context activity, final String code, final Action<BaseResponse> on_complete) {
        final UserPromotionsRequest request = new UserPromotionsRequest();

        TaxiProApp.getCommunicator().makeRequest(request, new Action<BaseResponse>() {
            @Override
            public void run(BaseResponse value) {
                // The cast assumes the communicator answers this request with a
                // UserPromotionsResponse.
                UserPromotionsResponse response = (UserPromotionsResponse) value;
                if(response != null && response.isSuccess()) {
                    List<PromotionDetail> promotions = response.getPromotions();
                    ArrayList<PromotionDetail> promo_list = new ArrayList<PromotionDetail>();

                    for(PromotionDetail pd : promotions) {
                        pd.setPromotionDetails(code);
                        promo_list.add(pd);
                    }

                    if(promo_list.size() > 0) {
                        validatePromoCode(activity, promo_list, on_complete);
                    } else {
                        ValidateUserPromotionsResponse dummy_response = new ValidateUserPromotionsResponse();
                        dummy_response.setSuccess(true);

                        on_complete.run(dummy_response);
                    }
                } else {
                    on_complete.run(null);
                }
            }
        });
    }

    /**
     * Stores each validated promotion whose reason is empty. Every store overwrites the saved code
     * and PROMO, so with two such entries PROMO ends up as the second one. A null or failed reply
     * stores nothing.
     */
    public static void applyPromoCode(final Context activity, final String code) {
        Action<BaseResponse> ValidationResponse = new Action<BaseResponse>() {
            @Override
            public void run(BaseResponse value) {
                if(value != null && value.isSuccess()) {
                    List<PromotionDetail> promo_list = ((ValidateUserPromotionsResponse) value).getPromotions();

                    for(PromotionDetail pd : promo_list) {
                        if(pd.getReason().equals(NO_PROMOTION_CODE)) {
                            pd.setPromotionDetails(code);

                            setPromoCode(activity, pd);
                        }
                    }
                }
            }
        };

        applyPromoCode(activity, code, ValidationResponse);
    }

    /**
     * Returns the stored code at once, while any re-apply finishes later in the background. A code
     * that is already tied to a booking is reported as the empty default and is not re-applied.
     */
    public static String checkForPromoCode(Context activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PROMOTIONS_SHARED_PREFERENCES, Context.MODE_PRIVATE);

        String promo_code = prefs.getString(PROMOTIONS_PROMOTION_ID_KEY, NO_PROMOTION_CODE);

        if(!promo_code.equals(NO_PROMOTION_CODE)) {
            int booking_id = prefs.getInt(PROMOTIONS_BOOKING_ID_KEY, PromotionsTool.NO_BOOKING_ID);

            if(booking_id != PromotionsTool.NO_BOOKING_ID) {
                promo_code = NO_PROMOTION_CODE;
            } else {
                applyPromoCode(activity, promo_code);
            }
        }

        return promo_code;
    }

    /**
     * Discount amount of the current promotion, or 0 when none is set.
     */
    public static float getDiscount() {
        return PROMO != null ? PROMO.getAmountToDeduct() : 0.f;
    }

    /**
     * commit writes synchronously, so a following read sees the new booking id.
     */
    public static void setPromoBookingId(Context activity, int booking_id) {
        SharedPreferences prefs = activity.getSharedPreferences(PROMOTIONS_SHARED_PREFERENCES, Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(PROMOTIONS_BOOKING_ID_KEY, booking_id);
        edit.commit();
    }

    public static void setPromoCode(Context activity, PromotionDetail pd) {
        SharedPreferences prefs = activity.getSharedPreferences(PROMOTIONS_SHARED_PREFERENCES, Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(PROMOTIONS_PROMOTION_ID_KEY, pd.getPromotionDetails());
        // A newly stored code starts out tied to no booking, so checkForPromoCode will re-apply
        // it.
        edit.remove(PROMOTIONS_BOOKING_ID_KEY);
        edit.commit();

        PROMO = pd;
    }

    /**
     * Unties the code only from the booking it is tied to and keeps the code itself. Passing
     * NO_BOOKING_ID when nothing is stored matches the default and only removes an absent key.
     */
    public static void resetBookingId(Context activity, int booking_id) {
        SharedPreferences prefs = activity.getSharedPreferences(PROMOTIONS_SHARED_PREFERENCES, Context.MODE_PRIVATE);

        int binding_booking_id = prefs.getInt(PROMOTIONS_BOOKING_ID_KEY, NO_BOOKING_ID);

        if(binding_booking_id == booking_id) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.remove(PROMOTIONS_BOOKING_ID_KEY);
            edit.commit();
        }
    }

    /**
     * Only when the booking matches does this drop PROMO and clear every key, code included. With
     * nothing stored, passing NO_BOOKING_ID matches the default and clears as well.
     */
    public static void removePromoCode(Context activity, int booking_id) {
        SharedPreferences prefs = activity.getSharedPreferences(PROMOTIONS_SHARED_PREFERENCES, Context.MODE_PRIVATE);

        int binding_booking_id = prefs.getInt(PROMOTIONS_BOOKING_ID_KEY, NO_BOOKING_ID);

        if(binding_booking_id == booking_id) {
            PROMO = null;
            SharedPreferences.Editor edit = prefs.edit();
            edit.clear();
            edit.commit();
        }
    }
}
