/*
 * Renders a list of payment methods in two row layouts and reports which one the user picks.
 * update stores the list, a mode and a listener. The mode then decides in getItemViewType which
 * rows use the special layout. getView inflates or recycles the matching layout through a
 * ViewHolder tag and fills in the icon, name, description, balance and discount for each account
 * type. For special rows of account type 15, the first word of the sub-account description is
 * looked up in a fixed name table, and its index picks parallel logo, watermark and background
 * drawables. Tapping a row records the choice in the application object, sends a report code and
 * calls the listener.
 */
package com.fentenix.ui.paytype;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.openid.IpayAccountApi;
import com.fentenix.pay.mobile.iapppaysecservice.channel.ChannelPay;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PriceFormatter;
import com.fentenix.pay.mobile.iapppaysecservice.utils.ReportTracker;
import com.fentenix.pay.mobile.model.PayMethod;
import com.fentenix.plat.MyApplication;
import com.fentenix.fastpay.resource.ResourceHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayTypeAdapter extends BaseAdapter {
    private static final String logTag = PayTypeAdapter.class
            .getSimpleName();
    /**
     * Fallback drawables, used when a sub-account name is not found in namesTable. defaultBgRes
     * resolves the same drawable name as the blue entries of bankBgRes.
     */
    private final int defaultBankLogo;
    private final int defaultBankWatermark;
    private final int defaultBgRes;
    /**
     * This table holds 21 entries, one per namesTable index.
     */
    private final int[] bankLogoRes;
    /**
     * The logo, watermark and background arrays are all indexed by namesTable position. A name
     * added to namesTable needs an entry at the same index in each array, because the watermark
     * and background lookups in getView do not check the array length.
     */
    private final int[] bankWatermarkRes;
    private final int[] bankBgRes;
    /**
     * Matched with exact String.equals against the first space-separated word of a sub-account
     * description. The order is significant, because each position is the key into the three
     * drawable arrays.
     */
    private static final String[] namesTable = { // 以下是所有银行名称
            "爱贝币", // 0
            "北京银行", // 1
            "工商银行", // 2
            "光大银行", // 3
            "广发银行", // 4
            "广州商业银行", // 5
            "华夏银行", // 6
            "汇丰银行", // 7
            "建设银行", // 8
            "交通银行", // 9
            "民生银行", // 10
            "农业银行", // 11
            "浦发银行", // 12
            "上海银行", // 13
            "深发银行", // 14
            "兴业银行", // 15
            "招商银行", // 16
            "中国人民银行", // 17
            "中国银行", // 18
            "中国邮政", // 19
            "中信银行", // 20
    };
    private Context context;

    /**
     * Owned by the adapter and replaced as a whole by update. It starts empty rather than null, so
     * getCount returns 0 before the first update.
     */
    private List<PayMethod> items = new ArrayList<PayMethod>();
    private OnPayTypeListener listener;
    /**
     * Selects the special-row rule in getItemViewType. It is 0 until update sets it, and values
     * outside 0 to 4 leave every row on the normal layout.
     */
    private int mode;

    /**
     * distinguish the charge or pay normally false:pay true:charge
     */
    private boolean charge = false;

    /**
     * Resolves every drawable id by name once, so getView only indexes arrays when binding. The
     * charge flag is kept here and copied into application state on each click.
     */
    public PayTypeAdapter(Context context, boolean charge) {
        this.context = context;
        this.charge = charge;
        defaultBankLogo = ResourceHelper.getDrawableId(this.context,
                "fentenix_default_bank_logo");
        defaultBankWatermark = ResourceHelper.getDrawableId(this.context,
                "fentenix_default_bank_watermark");
        defaultBgRes = ResourceHelper.getDrawableId(this.context,
                "fentenix_blue_bg");
        bankLogoRes = new int[] {
        ResourceHelper.getDrawableId(this.context, "fentenix_pay_logo"),// 0
                ResourceHelper.getDrawableId(this.context, "fentenix_bj_bank_logo"),// 1
                ResourceHelper.getDrawableId(this.context, "fentenix_gs_bnak_logo"),// 2
                ResourceHelper.getDrawableId(this.context, "fentenix_gd_bank_logo"),// 3
                ResourceHelper.getDrawableId(this.context, "fentenix_gf_bank_logo"),// 4
                ResourceHelper.getDrawableId(this.context, "fentenix_gzsy_bank_logo"),// 5
                ResourceHelper.getDrawableId(this.context, "fentenix_hx_bank_logo"),// 6
                ResourceHelper.getDrawableId(this.context, "fentenix_hf_bank_logo"),// 7
                ResourceHelper.getDrawableId(this.context, "fentenix_js_bank_logo"),// 8
                ResourceHelper.getDrawableId(this.context, "fentenix_jt_bank_logo"),// 9
                ResourceHelper.getDrawableId(this.context, "fentenix_ms_bank_logo"),// 10
                ResourceHelper.getDrawableId(this.context, "fentenix_ny_bank_logo"),// 11
                ResourceHelper.getDrawableId(this.context, "fentenix_pf_bank_logo"),// 12
                ResourceHelper.getDrawableId(this.context, "fentenix_sh_bank_logo"),// 13
                ResourceHelper.getDrawableId(this.context, "fentenix_sf_bank_logo"),// 14
                ResourceHelper.getDrawableId(this.context, "fentenix_xy_bank_logo"),// 15
                ResourceHelper.getDrawableId(this.context, "fentenix_zs_bank_logo"),// 16
                ResourceHelper.getDrawableId(this.context, "fentenix_zgrm_bank_logo"),// 17
                ResourceHelper.getDrawableId(this.context, "fentenix_zg_bank_logo"),// 18
                ResourceHelper.getDrawableId(this.context, "fentenix_zgyz_bank_logo"),// 19
                ResourceHelper.getDrawableId(this.context, "fentenix_zx_bnak_logo")// 20
        };
        bankWatermarkRes = new int[] {// 依次对应上面的所有银行水印
        ResourceHelper.getDrawableId(this.context, "fentenix_pay_watermark"),// 0
                ResourceHelper.getDrawableId(this.context,
                        "fentenix_bj_bank_water_mark"),// 1
                ResourceHelper.getDrawableId(this.context,
                        "fentenix_gs_bank_watermark"),// 2
                ResourceHelper.getDrawableId(this.context,
                        "fentenix_gd_bank_watermark"),// 3
                ResourceHelper.getDrawableId(this.context,
                        "fentenix_gf_bank_watermark"),// 4
                ResourceHelper.getDrawableId(this.context,
                        "fentenix_gzsy_bank_watermark"),// 5
                ResourceHelper.getDrawableId(this.context,
                        "fentenix_hx_bank_watermark"),// 6
                ResourceHelper.getDrawableId(this.context,
                        "fentenix_hf_bank_watermark"),// 7
                ResourceHelper.getDrawableId(this.context,
                        "fentenix_js_bank_watermark"),// 8
                ResourceHelper.getDrawableId(this.context,
                        "fentenix_jt_bank_watermark"),// 9
                ResourceHelper.getDrawableId(this.context,
                        "fentenix_ms_bank_watermark"),// 10
                ResourceHelper.getDrawableId(this.context,
                        "fentenix_ny_bank_watermark"),// 11
                ResourceHelper.getDrawableId(this.context,
                        "fentenix_pf_bank_watermark"),// 12
                ResourceHelper.getDrawableId(this.context,
                        "fentenix_sh_bank_watermark"),// 13
                ResourceHelper.getDrawableId(this.context,
                        "fentenix_sf_bank_watermark"),// 14
                ResourceHelper.getDrawableId(this.context,
                        "fentenix_xy_bank_watermark"),// 15
                ResourceHelper.getDrawableId(this.context,
                        "fentenix_zs_bank_watermark"),// 16
                ResourceHelper.getDrawableId(this.context,
                        "fentenix_zgrm_bank_watermark"),// 17
                ResourceHelper.getDrawableId(this.context,
                        "fentenix_zg_bank_watermark"),// 18
                ResourceHelper.getDrawableId(this.context,
                        "fentenix_zgyz_bank_watermark"),// 19
                ResourceHelper.getDrawableId(this.context,
                        "fentenix_zx_bank_watermark") // 20
        };
        // Several entries resolve the same background drawable; only the logo and watermark arrays
        // differ at every index.
        bankBgRes = new int[] {
                ResourceHelper.getDrawableId(this.context, "fentenix_orange_bg"), // 0爱贝币
                ResourceHelper.getDrawableId(this.context, "fentenix_red_bg"), // 1北京银行
                ResourceHelper.getDrawableId(this.context, "fentenix_red_bg"), // 2工商银行
                ResourceHelper.getDrawableId(this.context, "fentenix_purple_bg"), // 3光大银行
                ResourceHelper.getDrawableId(this.context, "fentenix_blue_bg"), // 4广发银行
                ResourceHelper.getDrawableId(this.context, "fentenix_blue_bg"), // 5广州商业银行
                ResourceHelper.getDrawableId(this.context, "fentenix_red_bg"), // 6华夏银行
                ResourceHelper.getDrawableId(this.context, "fentenix_red_bg"), // 7
                                                                           // 汇丰银行
                ResourceHelper.getDrawableId(this.context, "fentenix_blue_bg"), // 8建设银行
                ResourceHelper.getDrawableId(this.context, "fentenix_blue_bg"), // 9交通银行
                ResourceHelper.getDrawableId(this.context, "fentenix_blue_bg"), // 10民生银行
                ResourceHelper.getDrawableId(this.context, "fentenix_green_bg"), // 11农业银行
                ResourceHelper.getDrawableId(this.context, "fentenix_blue_bg"), // 12浦发银行
                ResourceHelper.getDrawableId(this.context, "fentenix_blue_bg"), // 13上海银行
                ResourceHelper.getDrawableId(this.context, "fentenix_blue_bg"), // 14深发银行
                ResourceHelper.getDrawableId(this.context, "fentenix_blue_bg"), // 15兴业银行
                ResourceHelper.getDrawableId(this.context, "fentenix_red_bg"), // 16招商银行
                ResourceHelper.getDrawableId(this.context, "fentenix_red_bg"), // 17中国人民银行
                ResourceHelper.getDrawableId(this.context, "fentenix_red_bg"), // 18中国银行
                ResourceHelper.getDrawableId(this.context, "fentenix_green_bg"), // 19中国邮政
                ResourceHelper.getDrawableId(this.context, "fentenix_red_bg") // 20中信银行
        };
    }

    /**
     * Linear search that returns the first matching index, or -1 when nothing matches. For
     * example, a name equal to namesTable[8] returns 8. The name must not be null, because equals
     * is called on it.
     */
    private static int indexOfName(String name) {
        for (int i = 0; i < namesTable.length; i++) {
            if (name.equals(namesTable[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A null list returns early and leaves the previous items, mode and listener in place.
     * Otherwise the elements are copied into the adapter's own list, so later changes to the
     * caller's list show only after the next update. notifyDataSetChanged makes the list view
     * query the counts and view types again under the new mode.
     */
    public final void update(List<PayMethod> payTypes, int mode,
            OnPayTypeListener listener) {
        if (payTypes == null) {
            return;
        }
        DebugLogger.log(mode + " " + payTypes.size());
        this.listener = listener;
        this.mode = mode;
        items.clear();
        items.addAll(payTypes);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the PayMethod at the position; an index outside the list throws from List.get.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item across updates.
        return position;
    }

    // 0:普通布局， 1:特殊布局
    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, which is 0 and 1. The list view then
        // hands a recycled row only to an item with the same layout, and that is what keeps the
        // ViewHolder cast in getView matched to its layout.
        return 2;
    }

    /**
     * return 0 for the normal layout, 1 for the special layout. mode 0 and 4:
     * type 15 with sub account is special; mode 1: the first item is special;
     * mode 2: type 15 with sub account among the first two items is special;
     * mode 3: the first item or type 15 with sub account is special.
     */
    @Override
    public int getItemViewType(int position) {
        PayMethod payType;
        // Starts at 0, so unknown modes and items that match no rule get the normal layout. For
        // example, in mode 2 a type-15 item with a sub-account at position 3 stays normal.
        int type = 0;
        switch (mode) {
        case 0:
            payType = items.get(position);
            if (payType.accountType == 15
                    && payType.hasSubAccount()) {
                type = 1;
            }
            break;
        case 1:
            // In mode 1, position 0 is special whatever its account type.
            if (position == 0) {
                type = 1;
            }
            break;
        case 2:
            // Only positions 0 and 1 are examined in mode 2.
            if (1 >= position) {
                payType = items.get(position);
                if (payType.accountType == 15
                        && payType.hasSubAccount()) {
                    type = 1;
                }
            }
            break;
        case 3:
            // juge special and normal by position
            if (position == 0) {
                type = 1;
            } else {
                // juge special by sub account
                payType = items.get(position);
                if (payType.accountType == 15
                        && payType.hasSubAccount()) {
                    type = 1;
                }
            }
            break;
        case 4:
            // Mode 4 applies the same rule as mode 0.
            payType = items.get(position);
            if (payType.accountType == 15
                    && payType.hasSubAccount()) {
                type = 1;
            }
            break;
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DebugLogger.log("getView...");
        // The type is computed before any inflation, so a freshly built row and the binding below
        // always use the same layout.
        int type = getItemViewType(position);
        if (null == convertView) {
            // The holder field is reused across calls; after this if/else it refers to the row
            // currently being bound.
            holder = new ViewHolder();
            switch (type) {

            case 0:
                convertView = LayoutInflater.from(context).inflate(
                        ResourceHelper.getLayoutId(context,
                                "aipay_pay_type_normal_item_v"), null);
                holder.rlItem = (RelativeLayout) convertView
                        .findViewById(ResourceHelper.getId(context,
                                "rl_normal_item_aipay"));
                holder.ivPayTypeIcon = (ImageView) convertView
                        .findViewById(ResourceHelper.getId(context,
                                "iv_paytype_icon_aipay"));
                holder.tvPayTypeName = (TextView) convertView
                        .findViewById(ResourceHelper.getId(context,
                                "tv_paytype_name_aipay"));
                holder.ivPayTypeAttr = (ImageView) convertView
                        .findViewById(ResourceHelper.getId(context,
                                "iv_paytype_atrr_aipay"));
                holder.ivRecommend = (ImageView) convertView
                        .findViewById(ResourceHelper.getId(context,
                                "iv_recmd_aipay"));
                holder.tvIllustration = (TextView) convertView
                        .findViewById(ResourceHelper.getId(context,
                                "tv_illustration_aipay"));
                holder.llAibeiInfo = (LinearLayout) convertView
                        .findViewById(ResourceHelper.getId(context,
                                "ll_aibei_info_aipay"));
                holder.tvName = (TextView) convertView
                        .findViewById(ResourceHelper.getId(context,
                                "tv_name_aipay"));
                holder.tvBalance = (TextView) convertView
                        .findViewById(ResourceHelper.getId(context,
                                "tv_balance_aipay"));
                holder.tvBalanceUnit = (TextView) convertView
                        .findViewById(ResourceHelper.getId(context,
                                "tv_blance_unit_aipay"));
                holder.tvPrice = (TextView) convertView
                        .findViewById(ResourceHelper.getId(context,
                                "tv_price_aipay"));
                holder.tvPriceUnit = (TextView) convertView
                        .findViewById(ResourceHelper.getId(context,
                                "tv_price_unit_aipay"));
                holder.tvDiscount = (TextView) convertView
                        .findViewById(ResourceHelper.getId(context,
                                "tv_discount_aipay"));
                break;
            // The special layout's holder never fills ivPayTypeAttr, ivRecommend or
            // tvIllustration, so they stay null for special rows, and the binding below touches
            // them only under type 0. Likewise, tvCardType, tvLastNo and ivWatermark are filled
            // only here.
            case 1:
                convertView = LayoutInflater.from(context).inflate(
                        ResourceHelper.getLayoutId(context,
                                "aipay_pay_type_special_item_v"), null);
                holder.rlItem = (RelativeLayout) convertView
                        .findViewById(ResourceHelper.getId(context,
                                "rl_special_item_aipay"));
                holder.ivPayTypeIcon = (ImageView) convertView
                        .findViewById(ResourceHelper.getId(context,
                                "iv_paytype_icon_aipay"));
                holder.tvPayTypeName = (TextView) convertView
                        .findViewById(ResourceHelper.getId(context,
                                "tv_paytype_aipay"));
                holder.tvCardType = (TextView) convertView
                        .findViewById(ResourceHelper.getId(context,
                                "tv_cardtype_aipay"));
                holder.llAibeiInfo = (LinearLayout) convertView
                        .findViewById(ResourceHelper.getId(context,
                                "ll_aibei_info_aipay"));
                holder.tvName = (TextView) convertView
                        .findViewById(ResourceHelper.getId(context,
                                "tv_name_aipay"));
                holder.tvBalance = (TextView) convertView
                        .findViewById(ResourceHelper.getId(context,
                                "tv_balance_aipay"));
                holder.tvBalanceUnit = (TextView) convertView
                        .findViewById(ResourceHelper.getId(context,
                                "tv_blance_unit_aipay"));
                holder.tvPrice = (TextView) convertView
                        .findViewById(ResourceHelper.getId(context,
                                "tv_price_aipay"));
                holder.tvPriceUnit = (TextView) convertView
                        .findViewById(ResourceHelper.getId(context,
                                "tv_price_unit_aipay"));
                holder.tvLastNo = (TextView) convertView
                        .findViewById(ResourceHelper.getId(context,
                                "tv_lastno_aipay"));
                holder.tvDiscount = (TextView) convertView
                        .findViewById(ResourceHelper.getId(context,
                                "tv_discount_aipay"));
                holder.ivWatermark = (ImageView) convertView
                        .findViewById(ResourceHelper.getId(context,
                                "iv_watermark_aipay"));
                break;
            }
            // Storing the holder as the tag lets a recycled row skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (position > items.size()) {
            return convertView;
        }
        final PayMethod payType = items.get(position);
        // The account type drives both the layout-specific binding and the report code sent on
        // click.
        int payId = payType.getAccountType();

        switch (type) {
        case 0:
            // Each case sets the visibility of every optional view it touches, because a recycled
            // row keeps the state left by its previous item. Account types not listed keep
            // whatever icon and visibility the recycled row had.
            switch (payId) {
            case 1:
            case 20:
                holder.llAibeiInfo.setVisibility(View.GONE);
                holder.ivPayTypeAttr.setVisibility(View.VISIBLE);
                holder.ivRecommend.setVisibility(View.GONE);
                holder.ivPayTypeIcon.setImageResource(ResourceHelper.getDrawableId(context,
                        "aipay_alipay"));
                holder.ivPayTypeAttr.setImageResource(ResourceHelper.getDrawableId(context,
                        "aipay_ali_fast"));
                break;
            case 2:
                holder.llAibeiInfo.setVisibility(View.GONE);
                holder.ivPayTypeAttr.setVisibility(View.GONE);
                holder.ivRecommend.setVisibility(View.GONE);
                holder.ivPayTypeIcon.setImageResource(ResourceHelper.getDrawableId(context,
                        "aipay_cellphone"));
                break;
            case 8:
                holder.llAibeiInfo.setVisibility(View.GONE);
                holder.ivPayTypeAttr.setVisibility(View.GONE);
                holder.ivRecommend.setVisibility(View.GONE);
                holder.ivPayTypeIcon.setImageResource(ResourceHelper.getDrawableId(context,
                        "aipay_dianka"));
                break;
            case 15:
                holder.llAibeiInfo.setVisibility(View.GONE);
                holder.ivPayTypeAttr.setVisibility(View.GONE);
                holder.ivRecommend.setVisibility(View.VISIBLE);
                holder.ivPayTypeIcon.setImageResource(ResourceHelper.getDrawableId(context,
                        "aipay_bank"));
                break;
            case 9:
                holder.llAibeiInfo.setVisibility(View.GONE);
                holder.ivPayTypeAttr.setVisibility(View.GONE);
                holder.ivRecommend.setVisibility(View.GONE);
                holder.ivPayTypeIcon.setImageResource(ResourceHelper.getDrawableId(context,
                        "aipay_tenxun"));
                break;
            case 21:
                holder.llAibeiInfo.setVisibility(View.GONE);
                holder.ivPayTypeAttr.setVisibility(View.GONE);
                holder.ivRecommend.setVisibility(View.GONE);
                holder.ivPayTypeIcon.setImageResource(ResourceHelper.getDrawableId(context,
                        "aipay_tenxun"));
                break;
            case 22:
                holder.llAibeiInfo.setVisibility(View.GONE);
                holder.ivPayTypeAttr.setVisibility(View.GONE);
                holder.ivRecommend.setVisibility(View.GONE);
                holder.ivPayTypeIcon.setImageResource(ResourceHelper.getDrawableId(context,
                        "aipay_bank"));
                break;
            case 7:
                holder.ivPayTypeAttr.setVisibility(View.GONE);
                holder.ivRecommend.setVisibility(View.GONE);
                holder.tvIllustration.setVisibility(View.GONE);
                holder.ivPayTypeIcon.setImageResource(ResourceHelper.getDrawableId(context,
                        "aipay_aibei"));
                break;
            default:
                break;
            }
            // The description comes from PayMethod.descriptions keyed by account type. Type 7
            // hides it because that row shows the balance and price block instead.
            if (7 != payId) {
                holder.tvIllustration.setVisibility(View.VISIBLE);
                holder.tvIllustration.setText(PayMethod.descriptions.get(payId));
            } else {
                holder.tvIllustration.setVisibility(View.GONE);
            }

            break;

        case 1:
            // Special rows of types other than 7 and 15 get no type-specific setup here. Only the
            // name, discount and click handling below apply to them.
            switch (payId) {
            case 7:
                holder.rlItem.setBackgroundResource(ResourceHelper.getDrawableId(
                        context, "aipay_aibei_item_bg_selector"));
                holder.ivPayTypeIcon.setImageResource(ResourceHelper.getDrawableId(context,
                        "aipay_spcial_aibei"));
                holder.tvLastNo.setVisibility(View.GONE);
                break;
            case 15:
                holder.llAibeiInfo.setVisibility(View.GONE);
                holder.tvLastNo.setVisibility(View.VISIBLE);
                holder.tvPayTypeName.setText(payType.getSubAccountDesc());
                // For example, sub-account info "1234" is shown as "**** **** **** 1234".
                holder.tvLastNo.setText("**** **** **** "
                        + payType.getSubAccountInfo());
                // For example, a description "A B" gives the name "A" and the card type "B". With
                // no space, the array has one element, and the fixed card-type text in the else
                // branch is used.
                String[] text = payType.getSubAccountDesc().split(" ");
                holder.tvPayTypeName.setText(text[0]);
                if (text.length > 1) {
                    holder.tvCardType.setText(text[1]);
                } else {
                    holder.tvCardType.setText("信用卡");
                }
                // An unknown name falls back to the three default drawables. A known name picks
                // the same index in all three arrays.
                int index = indexOfName(text[0]);
                if (index == -1) {
                    holder.rlItem
                            .setBackgroundResource(defaultBgRes);
                    holder.ivWatermark
                            .setBackgroundResource(defaultBankWatermark);
                    holder.ivPayTypeIcon
                            .setImageResource(defaultBankLogo);
                } else {
                    holder.rlItem
                            .setBackgroundResource(bankBgRes[index]);
                    holder.ivWatermark
                            .setBackgroundResource(bankWatermarkRes[index]);
                    holder.ivPayTypeIcon
                            .setImageResource(index < bankLogoRes.length
                                    ? bankLogoRes[index] : defaultBankLogo);
                }
                break;
            }
            break;
        }

        // Special type-15 rows already took their name from the sub-account text above; every
        // other row shows accountDesc.
        if (15 != payId || type != 1) {
            holder.tvPayTypeName.setText(payType.accountDesc);
        }

        // Type 7 shows the balance block. The user name is shown, formatted, only when it is
        // non-empty, and is hidden for every other type so a recycled row does not keep it.
        if (7 == payId) {
            holder.llAibeiInfo.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(IpayAccountApi.getInstance().mUserName)) {
                holder.tvName.setVisibility(View.GONE);
            } else {
                holder.tvName.setVisibility(View.VISIBLE);
                holder.tvName.setText(PriceFormatter
                        .formatUserName(IpayAccountApi.getInstance().mUserName));
            }
            // Balance and price are divided by 10 for display; for example, 1234 becomes "123.4".
            // Division by 10 always terminates, so BigDecimal.divide needs no rounding mode here.
            // The price comes from ChannelPay.computeAmount using the current price info held by
            // the application.
            holder.tvBalance.setText(new BigDecimal(IpayAccountApi.getInstance().mBalance)
                    .divide(new BigDecimal(10)).toString());
            holder.tvPrice.setText(new BigDecimal(ChannelPay.computeAmount(payType,
                    MyApplication.getInstance().mPricingMessageResponse.getCurrentPriceInfo()))
                    .divide(new BigDecimal(10)).toString());
            // Both unit labels read the same preference, fall back to a fixed default, and are
            // prefixed with a space.
            PrefsHelper prefs = new PrefsHelper(context);
            holder.tvBalanceUnit.setText(" "
                    + prefs.getString("yingyongdou_unit", "币"));
            holder.tvPriceUnit.setText(" "
                    + prefs.getString("yingyongdou_unit", "币"));
            // Special rows of type 7 replace the name with a string resource; setText with an int
            // resolves the id to its text.
            if (type == 1) {
                holder.tvPayTypeName.setText(ResourceHelper
                        .getStringId(context, "aipay_pay"));
            }
        } else {
            holder.tvName.setVisibility(View.GONE);
        }
        // The discount is treated as a value out of 100, and only 1 to 99 is shown. For example, 5
        // becomes "0.5折", 80 becomes "8折" and 85 stays "85折". A value of 0, 100 or more hides the
        // label.
        if (payType.discount > 0 && payType.discount < 100) {
            holder.tvDiscount.setVisibility(View.VISIBLE);
            if (payType.discount < 10) {
                holder.tvDiscount.setText("0." + payType.discount + "折");
            } else if (payType.discount % 10 == 0) {
                holder.tvDiscount.setText(payType.discount / 10 + "折");
            } else {
                holder.tvDiscount.setText(payType.discount + "折");
            }
        } else {
            holder.tvDiscount.setVisibility(View.GONE);
        }

        // A new listener is attached on every bind and captures the final payType, so a recycled
        // row always reports the item it currently shows.
        holder.rlItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a listener from update, a tap does nothing: no state is written and no
                // report is sent.
                if (null != listener) {
                    // set charge sign
                    MyApplication.getInstance().mIsCharge = charge;
                    MyApplication.getInstance().mCurPayType = payType.accountType;

                    // report sdk
                    switch (payType.accountType) {
                    case 1:
                    case 20:
                        ReportTracker.report("22300", null);
                        break;
                    case 22:
                        ReportTracker.report("22100", null);
                        break;
                    case 9:
                    case 21:
                        ReportTracker.report("22400", null);
                        break;
                    case 8:
                        ReportTracker.report("22700", null);
                        break;
                    case 7:
                        ReportTracker.report("22200", null);
                        break;
                    case 2:
                        ReportTracker.report("22600", null);
                        break;
                    case 15:
                        ReportTracker.report("22500", null);
                        break;

                    default:
                        break;
                    }
                    listener.onSelect(payType);
                }

            }
        });

        return convertView;
    }

    /**
     * Callback passed to update. It receives the PayMethod of the tapped row from the click
     * handler, which runs on the UI thread.
     */
    public interface OnPayTypeListener {
        public void onSelect(PayMethod payType);
    }

    /**
     * Holds the holder of the row being bound in getView. It is reassigned on every call and is
     * not a cache.
     */
    private ViewHolder holder;

    /**
     * Per-row view references. Which fields are filled depends on the layout type chosen when the
     * row was inflated.
     */
    public final class ViewHolder {

        public ImageView ivRecommend;
        public TextView tvIllustration;
        public ImageView ivPayTypeAttr;
        public TextView tvCardType;
        public TextView tvLastNo;
        public ImageView ivWatermark;
        public RelativeLayout rlItem;
        public LinearLayout llAibeiInfo;
        public TextView tvPayTypeName;
        public TextView tvName;
        public TextView tvBalance;
        public TextView tvPrice;
        public TextView tvPriceUnit;
        public TextView tvBalanceUnit;
        public TextView tvDiscount;
        public ImageView ivPayTypeIcon;
    }

}
