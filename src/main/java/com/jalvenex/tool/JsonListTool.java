/*
 * Turns server JSON text into domain objects for home, like and group lists, shop and group detail
 * pages, subscriptions, addresses, orders, comments, search results and messages, plus plain
 * status or info strings. Most methods parse the text with org.json, take the array or object
 * under the top-level key "data", and copy named fields one by one into a fresh item through its
 * setters. No state is kept between calls. Failures are caught and printed, and the method returns
 * what it has built so far: for lists, the items finished before the bad element; for single
 * items, a partly filled object. parseDefaultAddress returns null instead.
 */
package com.jalvenex.tool;

import android.content.Context;

import com.jalvenex.app.JalvenexApplication;
import com.jalvenex.domain.AddressItem;
import com.jalvenex.domain.CommentListItem;
import com.jalvenex.domain.DefaultAddressItem;
import com.jalvenex.domain.GroupInfoItem;
import com.jalvenex.domain.GroupItem;
import com.jalvenex.domain.MyGroupItem;
import com.jalvenex.domain.MyMsgItem;
import com.jalvenex.domain.OrdersItem;
import com.jalvenex.domain.ShopInfoItem;
import com.jalvenex.domain.ShopItem;
import com.jalvenex.domain.SubscriptionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static parsers and no fields, so it is never instantiated for its state.
 */
public class JsonListTool {

    /**
     * Builds one string per "data" element by joining "headImage_url" and "infoId" with a single
     * space, e.g. {"headImage_url":"a.png","infoId":"17"} gives "a.png 17".
     */
    public static List<String> parseCitiesJson(String citiesString) {
        List<String> cities = new ArrayList<String>();
        try {
            JSONArray jsonArray = new JSONObject(citiesString)
                    .getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String allInfo = jsonObject.getString("headImage_url") + " "
                        + jsonObject.getString("infoId");
                cities.add(allInfo);
            }

        } catch (Exception e) {
            // Any failure, such as a missing key in a later element, keeps the strings already
            // added and returns them.
            e.printStackTrace();
        }
        return cities;
    }

    /* 解析主页数据 */
    public static List<ShopItem> parseHoneDataJson(String citiesString,
            Context context, boolean isFirst) {
        // Builds one ShopItem per "data" element. Here the like count arrives under
        // "infoLaudCount" and is stored as the favorite count, while the like, group and search
        // parsers read "infoFavoriteCount" for the same setter.
        ShopItem mShopItem;
        List<ShopItem> cities = new ArrayList<ShopItem>();
        try {
            JSONArray jsonArray = new JSONObject(citiesString).getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
               
                // A new item per element keeps list entries from sharing one object, even though
                // the variable is declared outside the loop.
                mShopItem = new ShopItem();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String infoTitle = jsonObject.getString("infoTitle");
                mShopItem.setInfoTitle(infoTitle);
                String infoImage_url = jsonObject
                        .getString("infoImage_url");
                mShopItem.setInfoImage_url(infoImage_url);
                // The cast needs the application object to be a JalvenexApplication. A
                // ClassCastException, or a NullPointerException for a null context, is caught
                // below and ends the list at this element, so a null context yields an empty list.
                JalvenexApplication geeksbuyapplication = (JalvenexApplication) context
                        .getApplicationContext();
                String infoUrl = jsonObject.getString("infoUrl");
                mShopItem.setInfoUrl(infoUrl);
                String info_from = jsonObject.getString("infoFrom");
                mShopItem.setInfoFrom(info_from);
                String favoriteCount = jsonObject
                        .getString("infoLaudCount");
                mShopItem.setInfoFavoriteCount(favoriteCount);
                String commentCount = jsonObject
                        .getString("infoCommentCount");
                mShopItem.setInfoCommentCount(commentCount);
                String infoSubTitle = jsonObject.getString("infoSubTitle");
                mShopItem.setInfoSubTitle(infoSubTitle);
                String id = jsonObject.getString("infoId");
                mShopItem.setInfoId(id);
                // The item is added only after every key has been read, so an element missing any
                // key is dropped together with every element after it.
                cities.add(mShopItem);
            }
            return cities;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cities;
    }

    /*得到like的数据*/
    public static List<GroupItem> parseGroupDataJsonlike(String citiesString, Context context,
            boolean isFirst) {
        // Reads the same shared fields as the group list but none of the price, seat or time
        // fields. The favorite count comes from "infoFavoriteCount".
        GroupItem mShopItem;
        List<GroupItem> cities = new ArrayList<GroupItem>();
        try {
            JSONArray jsonArray = new JSONObject(citiesString)
                    .getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
               
                mShopItem = new GroupItem();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String infoTitle = jsonObject.getString("infoTitle");
                mShopItem.setInfoTitle(infoTitle);
                String infoImage_url = jsonObject
                        .getString("infoImage_url");
                mShopItem.setInfoImage_url(infoImage_url);
                // Same cast as in parseHoneDataJson; if it fails, the list also ends at this
                // element.
                JalvenexApplication geeksbuyapplication = (JalvenexApplication) context
                        .getApplicationContext();
                String infoUrl = jsonObject.getString("infoUrl");
                mShopItem.setInfoUrl(infoUrl);
                String info_from = jsonObject.getString("infoFrom");
                mShopItem.setInfoFrom(info_from);
                String infoFavoriteCount = jsonObject
                        .getString("infoFavoriteCount");
                mShopItem.setInfoFavoriteCount(infoFavoriteCount);
                String info_commentCount = jsonObject
                        .getString("infoCommentCount");
                mShopItem.setInfoCommentCount(info_commentCount);
                String info_subtitle = jsonObject.getString("infoSubTitle");
                mShopItem.setInfoSubTitle(info_subtitle);
                String id = jsonObject.getString("infoId");
                mShopItem.setInfoId(id);
                cities.add(mShopItem);
            }
            return cities;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cities;
    }
    
    /*   解析团购的数据  */
    public static List<GroupItem> parseGroupDataJson(String citiesString,
            Context context, boolean isFirst) {
        // Reads the shared list fields and then the group-buy fields: "infoPrice", "infoMoney",
        // "infoMax", "infoLimit", "infoHaveSeat" (stored as the group number) and the start and
        // end times. Every value is kept as the string getString returns.
        GroupItem mShopItem;
        List<GroupItem> cities = new ArrayList<GroupItem>();
        try {
            JSONArray jsonArray = new JSONObject(citiesString).getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
            
                mShopItem = new GroupItem();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String infoTitle = jsonObject.getString("infoTitle");
                mShopItem.setInfoTitle(infoTitle);
                String infoImage_url = jsonObject.getString("infoImage_url");
                mShopItem.setInfoImage_url(infoImage_url);
                JalvenexApplication geeksbuyapplication = (JalvenexApplication) context
                        .getApplicationContext();
                String infoUrl = jsonObject.getString("infoUrl");
                mShopItem.setInfoUrl(infoUrl);
                String info_from = jsonObject.getString("infoFrom");
                mShopItem.setInfoFrom(info_from);
                String infoFavoriteCount = jsonObject.getString("infoFavoriteCount");
                mShopItem.setInfoFavoriteCount(infoFavoriteCount);
                String info_commentCount = jsonObject.getString("infoCommentCount");
                mShopItem.setInfoCommentCount(info_commentCount);
                String info_subtitle = jsonObject.getString("infoSubTitle");
                mShopItem.setInfoSubTitle(info_subtitle);
                String id = jsonObject.getString("infoId");
                mShopItem.setInfoId(id);
                // The group fields are read after the shared ones. An element lacking only, say,
                // "infoEndTime" is therefore still dropped entirely, along with the elements after
                // it.
                String info_tuan_price = jsonObject.getString("infoPrice");
                mShopItem.setGroupPrice(info_tuan_price);
                String info_tuan_money = jsonObject.getString("infoMoney");
                mShopItem.setGroupMoney(info_tuan_money);
                String info_tuan_max = jsonObject.getString("infoMax");
                mShopItem.setGroupMax(info_tuan_max);
                String info_tuan_limit = jsonObject.getString("infoLimit");
                mShopItem.setGrouplimit(info_tuan_limit);
                String info_tuan_number = jsonObject.getString("infoHaveSeat");
                mShopItem.setGroupNumber(info_tuan_number);
                String info_tuan_startTime = jsonObject.getString("infoStartTime");
                mShopItem.setGroupStartTime(info_tuan_startTime);
                String info_tuan_endTime = jsonObject.getString("infoEndTime");
                mShopItem.setGroupEndTime(info_tuan_endTime);
                cities.add(mShopItem);
            }
            return cities;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cities;
    }

    /*   解析商城详细页数据  */
    public static ShopInfoItem parseHoneDataInfo(String citiesString,
            Context context, boolean isFirst) {
        // Here "data" is a single object, not an array. The item is created before the try, so a
        // failure returns it with only the fields set before the bad key: a missing "infoCover",
        // for example, leaves the comment count, favorite count, text and both image maps unset.
        ShopInfoItem mShopInfoItem = new ShopInfoItem();
        try {
            JSONObject jsonObject = new JSONObject(citiesString).getJSONObject("data");
            // Prints the whole data object to standard output on every call.
            System.out.println(":::"+jsonObject);
           
            String infoId = jsonObject.getString("infoId");
            mShopInfoItem.setInfoId(infoId);

            String infoUrl = jsonObject.getString("infoUrl");
            mShopInfoItem.setInfoUrl(infoUrl);

            String infoTitle = jsonObject.getString("infoTitle");
            mShopInfoItem.setInfoTitle(infoTitle);

            String infoSubTitle = jsonObject.getString("infoSubTitle");
            mShopInfoItem.setInfoSubTitle(infoSubTitle);

            String infoFrom_url = jsonObject.getString("infoFrom_url");
            mShopInfoItem.setInfoFrom_url(infoFrom_url);

            String infoFrom = jsonObject.getString("infoFrom");
            mShopInfoItem.setInfoFrom(infoFrom);

            String infoType_name = jsonObject.getString("infoType_name");
            mShopInfoItem.setInfoType_name(infoType_name);

            String infoAuthor_id = jsonObject.getString("infoAuthor_id");
            mShopInfoItem.setInfoAuthor_id(infoAuthor_id);

            String infoAuthor = jsonObject.getString("infoAuthor");
            mShopInfoItem.setInfoAuthor(infoAuthor);

            String infoAuthorFace_url = jsonObject.getString("infoAuthorFace_url");
            mShopInfoItem.setInfoAuthorFace_url(infoAuthorFace_url);

            String infoCreateTime = jsonObject.getString("infoCreateTime");
            mShopInfoItem.setInfoCreateTime(infoCreateTime);

            String infoCover = jsonObject.getString("infoCover");
            mShopInfoItem.setInfoCover(infoCover);
            
            String infoCommentCount = jsonObject.getString("infoCommentCount");
            mShopInfoItem.setInfoCommentCount(infoCommentCount);

            String infoFavoriteCount = jsonObject.getString("infoFavoriteCount");
            mShopInfoItem.setInfoFavoriteCount(infoFavoriteCount);
            
            String infoText= jsonObject.getString("infoText");
            mShopInfoItem.setInfoText(infoText);

            Map<String, String> mapImageUrl = new HashMap<String, String>();
            Map<String, String> mapImageSize = new HashMap<String, String>();
            // getJSONArray throws when "infoImages_url" is absent or is not an array, which leaves
            // both maps unset on the returned item.
            JSONArray ay = jsonObject.getJSONArray("infoImages_url");
            // The loop walks from the last element to the first. When two elements share a key,
            // the one with the lower index is put last and wins, e.g. indexes 0 and 3 both keyed
            // "1" leave index 0's url and size.
            for (int i = ay.length() - 1; i >= 0; i--) {
                // Each element is an array: for [1,640,480,"a.jpg"] the key is "1", the url a.jpg
                // and the size "640,480". Fewer than four parts throws, which the catch below
                // absorbs.
                JSONArray pics = ay.getJSONArray(i);
                mapImageUrl.put(pics.getString(0), pics.getString(3));
                mapImageSize.put(pics.getString(0), pics.getString(1) + "," + pics.getString(2));
            }
            mShopInfoItem.setMapImageUrl(mapImageUrl);
            mShopInfoItem.setMapImageSize(mapImageSize);

            return mShopInfoItem;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mShopInfoItem;
    }
    /*   解析团购详细页数据  */
    public static GroupInfoItem parseGroupDataInfo(String citiesString,
            Context context, boolean isFirst) {
        // Reads the group detail object under "data". The start, end and create times, "infoMax"
        // and "infoHaveSeat" go to the tuan-named setters. As in the shop detail parser, a failure
        // returns the item with only the earlier fields set.
        GroupInfoItem mShopInfoItem = new GroupInfoItem();
        try {
            JSONObject jsonObject = new JSONObject(citiesString).getJSONObject("data");
            String infoId = jsonObject.getString("infoId");
            mShopInfoItem.setInfoId(infoId);
            String infoUrl = jsonObject.getString("infoUrl");
            mShopInfoItem.setInfoUrl(infoUrl);
            String infoPrice= jsonObject.getString("infoPrice");
            mShopInfoItem.setInfoPrice(infoPrice);
            String infoMoney= jsonObject.getString("infoMoney");
            mShopInfoItem.setInfoMoney(infoMoney);
            String infoStartTime= jsonObject.getString("infoStartTime");
            mShopInfoItem.setTuanStartTime(infoStartTime);
            String infoEndTime= jsonObject.getString("infoEndTime");
            mShopInfoItem.setTuanEndTime(infoEndTime);
            String infoCreateTime= jsonObject.getString("infoCreateTime");
            mShopInfoItem.setTuanCreateTime(infoCreateTime);
            String infoMax= jsonObject.getString("infoMax");
            mShopInfoItem.setTuanMax(infoMax);
            String infoHaveSeat= jsonObject.getString("infoHaveSeat");
            mShopInfoItem.setTuanGroupNumber(infoHaveSeat);
            String infoTitle = jsonObject.getString("infoTitle");
            mShopInfoItem.setInfoTitle(infoTitle);
            String infoSubTitle = jsonObject.getString("infoSubTitle");
            mShopInfoItem.setInfoSubTitle(infoSubTitle);
            String infoText= jsonObject.getString("infoText");
            mShopInfoItem.setInfoText(infoText);
            Map<String, String> mapImageUrl = new HashMap<String, String>();
            Map<String, String> mapImageSize = new HashMap<String, String>();
            // mListSrc receives urls in reverse array order, so images at indexes 0, 1, 2 give
            // [url2, url1, url0]. Unlike the maps it keeps duplicates, so it can hold more entries
            // than the maps when keys repeat.
            List<String> mListSrc=new ArrayList<String>();
            JSONArray ay = jsonObject.getJSONArray("infoImages_url");
            // An element with fewer than four parts throws here, so the maps and the list are all
            // left unset on the returned item.
            for (int i = ay.length() - 1; i >= 0; i--) {
                JSONArray pics = ay.getJSONArray(i);
                mapImageUrl.put(pics.getString(0), pics.getString(3));
                mapImageSize.put(pics.getString(0), pics.getString(1) + "," + pics.getString(2));
                mListSrc.add(pics.getString(3));
            }
            mShopInfoItem.setMapImageUrl(mapImageUrl);
            mShopInfoItem.setMapImageSize(mapImageSize);
            mShopInfoItem.setmListSrc(mListSrc);
            return mShopInfoItem;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mShopInfoItem;
    }
    
    /*
     * 解析返回的json数据，返回info
     */
    public static String parse(String citiesString) {
        GroupInfoItem mShopInfoItem = new GroupInfoItem();
        // Returns the top-level "info" string, or null when the text does not parse or lacks
        // either key. "status" is read first, so a reply without "status" yields null even when
        // "info" is present.
        String info = null;
        try {
            JSONObject jsonObject = new JSONObject(citiesString);
            String status = jsonObject.getString("status");
            info = jsonObject.getString("info");
            // Both values are logged through CNTrace only after both reads succeed.
            CNTrace.d(status);
            CNTrace.d(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }
    
    
    /**
     * Makes the same reads as parse but returns "status". Because status is assigned before "info"
     * is read, a reply with "status" but no "info" still returns the status, e.g. {"status":"1"}
     * gives "1".
     */
    public static String parse2(String citiesString) {
        GroupInfoItem mShopInfoItem = new GroupInfoItem();
        String info = null;
        String status=null;
        try {
            JSONObject jsonObject = new JSONObject(citiesString);
            status = jsonObject.getString("status");
            info = jsonObject.getString("info");
            CNTrace.d(status);
            CNTrace.d(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /*解析关注内容*/
    public static List<SubscriptionItem> parseSubscriptionInfo(String result,Context context,boolean isFirst){
    
            // Here each "data" element is itself an array read by position: 0 id, 1 name, 2
            // subscribed flag as an int, 3 to 5 three urls; e.g. [7,"News",1,"u","h","r"] gives id
            // "7". Only JSONException is caught, so any other exception propagates to the caller.
            List<SubscriptionItem> subs = new ArrayList<SubscriptionItem>();
        try {
            JSONArray jsonArray = new JSONObject(result).getJSONArray("data");
            for(int i=0;i<jsonArray.length(); i++){
               
                SubscriptionItem subitem = new SubscriptionItem();
                
                JSONArray subArray = jsonArray.getJSONArray(i);
                // getInt followed by +"" stores the id as its decimal text. A value that cannot be
                // read as an int throws and ends the list at this element.
                subitem.setId(subArray.getInt(0)+"");
                subitem.setName(subArray.getString(1));
                subitem.setIsSubs(subArray.getInt(2));
                subitem.setUrl(subArray.getString(3));
                subitem.setUrl_h(subArray.getString(4));
                subitem.setUrl_r(subArray.getString(5));
                subs.add(subitem);
            }
            return subs;
        } catch (JSONException e) {
            e.printStackTrace();
        }
            return subs;
    }
    
    /*解析地址*/
    public static List<AddressItem> parseAddressInfo(String result,Context context,boolean isFirst){
        
            // Builds one AddressItem per "data" object. "address_id", "idcard" and "uid" are read
            // with getInt, so a value that cannot be read as an int throws just like a missing
            // key, dropping that element and the rest.
            List<AddressItem> adds = new ArrayList<AddressItem>();
        try {
            JSONArray jsonArray = new JSONObject(result).getJSONArray("data");
            for(int i=0;i<jsonArray.length(); i++){
                AddressItem addressItem = new AddressItem();
                
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                
                String address = jsonObject.getString("address");
                addressItem.setAddress(address);
                int address_id = jsonObject.getInt("address_id");
                addressItem.setAddress_id(address_id);
                String city = jsonObject.getString("city");
                addressItem.setCity(city);
                String email = jsonObject.getString("email");
                addressItem.setEmail(email);
                int idcard = jsonObject.getInt("idcard");
                addressItem.setIdcard(idcard);
                String is_default = jsonObject.getString("is_default");
                addressItem.setIs_default(is_default);
                String mobile = jsonObject.getString("mobile");
                addressItem.setMobile(mobile);
                String name = jsonObject.getString("name");
                addressItem.setName(name);
                String postcode = jsonObject.getString("postcode");
                addressItem.setPostcode(postcode);
                String province = jsonObject.getString("province");
                addressItem.setProvince(province);
                int uid = jsonObject.getInt("uid");
                addressItem.setUid(uid);
                adds.add(addressItem);
            }
            return adds;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return adds;
    }
    
    /*解析默认地址*/
    public static DefaultAddressItem parseDefaultAddress(String result, Context context, boolean isFirst) {
        
        // Reads one object under "data". Unlike the address list, it also reads "pic". Without a
        // default address (no "data") it returns null.
        DefaultAddressItem item = new DefaultAddressItem();
        
        // Returning null from the catch means any missing or mistyped field, not only a missing
        // "data", yields null rather than a partial item, so callers must check for null.
        try {
            JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
            String address =jsonObject.getString("address");
            item.setAddress(address);
            int address_id =jsonObject.getInt("address_id");
            item.setAddress_id(address_id);
            String city =jsonObject.getString("city");
            item.setCity(city);
            String email =jsonObject.getString("email");
            item.setEmail(email);
            int idcard =jsonObject.getInt("idcard");
            item.setIdcard(idcard);
            String is_default =jsonObject.getString("is_default");
            item.setIs_default(is_default);
            String mobile =jsonObject.getString("mobile");
            item.setMobile(mobile);
            String name =jsonObject.getString("name");
            item.setName(name);
            String pic =jsonObject.getString("pic");
            item.setPic(pic);
            String postcode =jsonObject.getString("postcode");
            item.setPostcode(postcode);
            String province =jsonObject.getString("province");
            item.setProvince(province);
            int uid =jsonObject.getInt("uid");
            item.setUid(uid);
            
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return item;
    }
    
    /*解析order*/
    public static OrdersItem parseOrder(String result, Context context, boolean isFirst) {
        
        // Reads only "id", "message" and "payMoney" from the "data" object. On failure it still
        // returns the item with the fields read before the failing key, e.g. no "payMoney" leaves
        // id and message set.
        OrdersItem item = new OrdersItem();
        
        try {
            JSONObject dataObject = new JSONObject(result).getJSONObject("data");
            item.setId(dataObject.getString("id"));
            item.setMessage(dataObject.getString("message"));
            item.setPayMoney(dataObject.getString("payMoney"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }
    
    /*解析评论列表*/
    public static List<CommentListItem> parseCommentList(String result, Context context, boolean isFirst){
        
        // Builds one CommentListItem per "data" object from six string fields. The list stops at
        // the first element missing any of them.
        List<CommentListItem> list = new ArrayList<CommentListItem>();
        
        try {
            JSONArray jsonArray = new JSONObject(result).getJSONArray("data");
            for(int i=0;i<jsonArray.length();i++){
                CommentListItem item = new CommentListItem();
                JSONObject data = jsonArray.getJSONObject(i);
                item.setCommentAuthor_id(data.getString("commentAuthor_id"));
                item.setCommentAuthorFace_url(data.getString("commentAuthorFace_url"));
                item.setCommentAuthorName(data.getString("commentAuthorName"));
                item.setCommentCreateTime(data.getString("commentCreateTime"));
                item.setCommentInfo(data.getString("commentInfo"));
                item.setCommentInfo_id(data.getString("commentInfo_id"));
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
    
    /**
     * Returns the top-level "status" as a string, or null if the text does not parse or has no
     * "status". Nothing under "data" is read.
     */
    public static String parseDeleteDataJsonlike(String result, Context context,
            boolean isFirst) {
        String status = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            status = jsonObject.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }
    
    /**
     * Builds fuller ShopItems than the home list: it adds the category, type and source url fields
     * and reads "infoFavoriteCount" rather than "infoLaudCount".
     */
    public static List<ShopItem> parseSearchList(String result, Context context,
            boolean isFirst) {
        List<ShopItem> params = new ArrayList<ShopItem>();
        try {
            JSONArray jsonArray = new JSONObject(result).getJSONArray("data");
            for(int i=0;i<jsonArray.length();i++){
                ShopItem item = new ShopItem();
                JSONObject param = jsonArray.getJSONObject(i);
                item.setInfoCategory_id(param.getString("infoCategory_id"));
                item.setInfoCommentCount(param.getString("infoCommentCount"));
                item.setInfoFavoriteCount(param.getString("infoFavoriteCount"));
                item.setInfoFrom(param.getString("infoFrom"));
                item.setInfoFrom_url(param.getString("infoFrom_url"));
                item.setInfoId(param.getString("infoId"));
                item.setInfoImage_url(param.getString("infoImage_url"));
                // "infoIsFavorite" is read with getBoolean and stored as the text "true" or
                // "false". A value getBoolean cannot read throws and ends the list.
                item.setInfoIsFavorite(param.getBoolean("infoIsFavorite")+"");
                item.setInfoSubTitle(param.getString("infoSubTitle"));
                item.setInfoTitle(param.getString("infoTitle"));
                item.setInfoType_id(param.getString("infoType_id"));
                item.setInfoType_name(param.getString("infoType_name"));
                item.setInfoUrl(param.getString("infoUrl"));
                params.add(item );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
    
    /**
     * Reads fifteen string fields per "data" object, covering coupon, price, order and trade
     * details. A missing one drops that element and all that follow.
     */
    public static List<MyGroupItem> parseMyGroupList(String result, Context context,
            boolean isFirst) {
        List<MyGroupItem> items = new ArrayList<MyGroupItem>();
        
        try {
            JSONArray jsonArray = new JSONObject(result).getJSONArray("data");
            for(int i=0;i<jsonArray.length();i++){
                JSONObject data = jsonArray.getJSONObject(i);
                MyGroupItem item = new MyGroupItem();
                item.setInfoCouponCode(data.getString("infoCouponCode"));
                item.setInfoCouponMoney(data.getString("infoCouponMoney"));
                item.setInfoId(data.getString("infoId"));
                item.setInfoImage_url(data.getString("infoImage_url"));
                item.setInfoMoney(data.getString("infoMoney"));
                item.setInfoNumber(data.getString("infoNumber"));
                
                item.setInfoOrderId(data.getString("infoOrderId"));
                item.setInfoOrderMoney(data.getString("infoOrderMoney"));
                item.setInfoPrice(data.getString("infoPrice"));
                item.setInfoStatus(data.getString("infoStatus"));
                item.setInfoSubTitle(data.getString("infoSubTitle"));
                item.setInfoTitle(data.getString("infoTitle"));
                item.setInfoTradeNo(data.getString("infoTradeNo"));
                item.setInfoTradeStatus(data.getString("infoTradeStatus"));
                item.setInfoTradeTime(data.getString("infoTradeTime"));
                
                items.add(item);
            }
            
            return items;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }
    
    /**
     * Builds one MyMsgItem per "data" object from "content", "id", "time" and "title", with the
     * same stop-at-first-failure rule as the other list parsers.
     */
    public static List<MyMsgItem> parseMyMsgList(String result, Context context,
            boolean isFirst) {
        List<MyMsgItem> items = new ArrayList<MyMsgItem>();
        
        try {
            JSONArray jsonArray = new JSONObject(result).getJSONArray("data");
            for(int i=0;i<jsonArray.length();i++){
                JSONObject data = jsonArray.getJSONObject(i);
                MyMsgItem item = new MyMsgItem();
                item.setContent(data.getString("content"));
                item.setId(data.getString("id"));
                item.setTime(data.getString("time"));
                item.setTitle(data.getString("title"));
                
                items.add(item);
            }
            return items;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }
    
}
