/*
 * Maps parse events from a promotions response onto PromotionDetail items. For each event inside
 * the "Content" array, the field name picks one setter on current and converts the text to int,
 * float or boolean as needed. Unknown names and events outside that array are ignored.
 * getPromotions returns the inherited list.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.JSON;
import com.ralvirex.premium.taxipro.model.entities.PromotionDetail;

import java.util.List;

public class ValidateUserPromotionsResponse extends BaseListResponse<PromotionDetail> {

	@Override
	protected PromotionDetail getNewItem() {
		return new PromotionDetail();
	}

	@Override
	public void parse(JSON.JSONParseEvent event) {
		String name = event.getName();
		String value = event.getValue();

        if(event.getArrayName().equals ("Content")){
            if(name.equals("PromotionId")){
                // Integer.parseInt throws NumberFormatException on text that is not a number, such
                // as an empty value; the other numeric fields behave the same way.
                current.setPromotionId(Integer.parseInt(value));

            }else if(name.equals("PromotionDetails")){
                current.setPromotionDetails(value);

            }else if(name.equals("PromotionRule")){
                current.setPromotionRule(value);

            }else if(name.equals("Description")){
                current.setDescription(value);

            }else if(name.equals("PromotionType")){
                current.setPromotionType(value);

            }else if(name.equals("IsForCreditCardBookings")){
                // Boolean.parseBoolean gives true only for "true" in any letter case: "True" gives
                // true, while "1" or "yes" gives false.
                current.setForCreditCardBookings(Boolean.parseBoolean(value));

            }else if(name.equals("IsForCashBookings")){
                current.setForCashBookings(Boolean.parseBoolean(value));

            }else if(name.equals("IsForAccountBookings")){
                current.setForAccountBookings(Boolean.parseBoolean(value));

            }else if(name.equals("PromotionDetailId")){
                current.setPromotionDetailId(Integer.parseInt(value));

            }else if(name.equals("VendorId")){
                current.setVendorId(Integer.parseInt(value));

            }else if(name.equals("AmountToDeduct")){
                current.setAmountToDeduct (Float.parseFloat(value));

            }else if(name.equals("Reason")){
                current.setReason(value);

            }
        }

}

	public List<PromotionDetail> getPromotions() {
		return list;
	}

}
