/*
 * Turns Android layout resource ids and string tags into the data binding objects for 72 layouts.
 * getDataBinder looks a layout id up in layoutToInternalId to get an internal id from 1 to 72 and
 * requires the root view to carry a tag. It then hands off to createBindingGroupOne for ids 1 to
 * 50 or createBindingGroupTwo for ids 51 to 72; both compare the tag with an expected string
 * before constructing the binding. getLayoutId and convertBrIdToString answer reverse lookups from
 * two nested holder classes. All tables are static, filled once during class initialization and
 * only read afterwards.
 */
package com.ai.photoart.fx;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ai.photoart.fx.databinding.ActivityAudioSelectBindingImpl;
import com.ai.photoart.fx.databinding.ActivityPhotoSelectBindingImpl;
import com.ai.photoart.fx.databinding.ActivityVideoSelectBindingImpl;
import com.ai.photoart.fx.databinding.HeaderDiscoverBindingImpl;
import com.ai.photoart.fx.databinding.ItemAdjustBindingImpl;
import com.ai.photoart.fx.databinding.ItemAiCoupleStyleBindingImpl;
import com.ai.photoart.fx.databinding.ItemAlbumBindingImpl;
import com.ai.photoart.fx.databinding.ItemAttachmentMediaBindingImpl;
import com.ai.photoart.fx.databinding.ItemAttachmentPickerBindingImpl;
import com.ai.photoart.fx.databinding.ItemAudioBindingImpl;
import com.ai.photoart.fx.databinding.ItemBillingInappBindingImpl;
import com.ai.photoart.fx.databinding.ItemBillingSubsBindingImpl;
import com.ai.photoart.fx.databinding.ItemBrushBindingImpl;
import com.ai.photoart.fx.databinding.ItemColorBindingImpl;
import com.ai.photoart.fx.databinding.ItemCreditHistoryBindingImpl;
import com.ai.photoart.fx.databinding.ItemCreditHistoryLoadingBindingImpl;
import com.ai.photoart.fx.databinding.ItemCropBindingImpl;
import com.ai.photoart.fx.databinding.ItemDiscoverImageOriginalBindingImpl;
import com.ai.photoart.fx.databinding.ItemDiscoverImageType1BindingImpl;
import com.ai.photoart.fx.databinding.ItemDiscoverImageType2BindingImpl;
import com.ai.photoart.fx.databinding.ItemEffectLibGridBindingImpl;
import com.ai.photoart.fx.databinding.ItemFilterBindingImpl;
import com.ai.photoart.fx.databinding.ItemFilterFolderBindingImpl;
import com.ai.photoart.fx.databinding.ItemFontBindingImpl;
import com.ai.photoart.fx.databinding.ItemHeaderDiscoverBindingImpl;
import com.ai.photoart.fx.databinding.ItemHomeNavbarBindingImpl;
import com.ai.photoart.fx.databinding.ItemHomeStyleBindingImpl;
import com.ai.photoart.fx.databinding.ItemHomeStylesGridBindingImpl;
import com.ai.photoart.fx.databinding.ItemIssueTypeBindingImpl;
import com.ai.photoart.fx.databinding.ItemKissSceneStyleBindingImpl;
import com.ai.photoart.fx.databinding.ItemLanguageBindingImpl;
import com.ai.photoart.fx.databinding.ItemMediaBindingImpl;
import com.ai.photoart.fx.databinding.ItemMediaCameraBindingImpl;
import com.ai.photoart.fx.databinding.ItemMediaLoadingBindingImpl;
import com.ai.photoart.fx.databinding.ItemOptionalStyleBindingImpl;
import com.ai.photoart.fx.databinding.ItemOutputConfigBindingImpl;
import com.ai.photoart.fx.databinding.ItemPatternBindingImpl;
import com.ai.photoart.fx.databinding.ItemPhotoEditorToolBindingImpl;
import com.ai.photoart.fx.databinding.ItemPhotoSelectBindingImpl;
import com.ai.photoart.fx.databinding.ItemPopupEnumBindingImpl;
import com.ai.photoart.fx.databinding.ItemRecommendBannerHomeBindingImpl;
import com.ai.photoart.fx.databinding.ItemRecommendBannerLeftInfoBindingImpl;
import com.ai.photoart.fx.databinding.ItemRecommendBannerLeftInfoSmallBindingImpl;
import com.ai.photoart.fx.databinding.ItemRecommendBindingImpl;
import com.ai.photoart.fx.databinding.ItemRecommendEmptyBindingImpl;
import com.ai.photoart.fx.databinding.ItemRecommendNewStyleListBindingImpl;
import com.ai.photoart.fx.databinding.ItemRecommendOriginPicBindingImpl;
import com.ai.photoart.fx.databinding.ItemResImageBindingImpl;
import com.ai.photoart.fx.databinding.ItemResultStyleBindingImpl;
import com.ai.photoart.fx.databinding.ItemShareBindingImpl;
import com.ai.photoart.fx.databinding.ItemStickerBindingImpl;
import com.ai.photoart.fx.databinding.ItemStyleTemplateBindingImpl;
import com.ai.photoart.fx.databinding.ItemTaskHistoryBindingImpl;
import com.ai.photoart.fx.databinding.ItemTaskHistoryLoadingBindingImpl;
import com.ai.photoart.fx.databinding.ItemTemplateRecordBindingImpl;
import com.ai.photoart.fx.databinding.LayoutCropRatioBindingImpl;
import com.ai.photoart.fx.databinding.ScrollPageViewPatternBindingImpl;
import com.ai.photoart.fx.databinding.TabStickerCategoryBindingImpl;
import com.ai.photoart.fx.databinding.TabTitleBottomStarBindingImpl;
import com.ai.photoart.fx.databinding.TabTitleBottomStarCreationBindingImpl;
import com.ai.photoart.fx.databinding.TabTitleCategoriesBusinessBindingImpl;
import com.ai.photoart.fx.databinding.TabTitleCreationAiVideoBindingImpl;
import com.ai.photoart.fx.databinding.TabTitleGenerateBindingImpl;
import com.ai.photoart.fx.databinding.TabTitleHistoryBindingImpl;
import com.ai.photoart.fx.databinding.TabTitleHomeBindingImpl;
import com.ai.photoart.fx.databinding.TabTitleLibraryBindingImpl;
import com.ai.photoart.fx.databinding.TabTitleModelConfigBindingImpl;
import com.ai.photoart.fx.databinding.TabTitleResultBusinessBindingImpl;
import com.ai.photoart.fx.databinding.TabTitleUploadBindingImpl;
import com.ai.photoart.fx.databinding.TabTitleViewBindingImpl;
import com.ai.photoart.fx.databinding.ViewBtnSeeAllBindingImpl;
import com.ai.photoart.fx.databinding.ViewGroupFilterLandBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adding a layout takes four matching edits: a new constant, its put into layoutToInternalId, a
 * case in the group method that owns its number, and an entry in InnerLayoutIdLookup. If the case
 * is missing, getDataBinder returns null for that layout even though its id is registered.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Internal ids run 1 through 72 with no gaps and no repeats. 0 is left unused because
   * SparseIntArray.get returns 0 for a missing key, and getDataBinder treats any value not above 0
   * as unregistered. The numbers are private to this class and only have to agree with the switch
   * cases below.
   */
  private static final int LAYOUT_ACTIVITYAUDIOSELECT = 1;

  private static final int LAYOUT_ACTIVITYPHOTOSELECT = 2;

  private static final int LAYOUT_ACTIVITYVIDEOSELECT = 3;

  private static final int LAYOUT_HEADERDISCOVER = 4;

  private static final int LAYOUT_ITEMADJUST = 5;

  private static final int LAYOUT_ITEMAICOUPLESTYLE = 6;

  private static final int LAYOUT_ITEMALBUM = 7;

  private static final int LAYOUT_ITEMATTACHMENTMEDIA = 8;

  private static final int LAYOUT_ITEMATTACHMENTPICKER = 9;

  private static final int LAYOUT_ITEMAUDIO = 10;

  private static final int LAYOUT_ITEMBILLINGINAPP = 11;

  private static final int LAYOUT_ITEMBILLINGSUBS = 12;

  private static final int LAYOUT_ITEMBRUSH = 13;

  private static final int LAYOUT_ITEMCOLOR = 14;

  private static final int LAYOUT_ITEMCREDITHISTORY = 15;

  private static final int LAYOUT_ITEMCREDITHISTORYLOADING = 16;

  private static final int LAYOUT_ITEMCROP = 17;

  private static final int LAYOUT_ITEMDISCOVERIMAGEORIGINAL = 18;

  private static final int LAYOUT_ITEMDISCOVERIMAGETYPE1 = 19;

  private static final int LAYOUT_ITEMDISCOVERIMAGETYPE2 = 20;

  private static final int LAYOUT_ITEMEFFECTLIBGRID = 21;

  private static final int LAYOUT_ITEMFILTER = 22;

  private static final int LAYOUT_ITEMFILTERFOLDER = 23;

  private static final int LAYOUT_ITEMFONT = 24;

  /**
   * Separate from LAYOUT_HEADERDISCOVER (4): the two constants key different layout resources and
   * build different binding classes.
   */
  private static final int LAYOUT_ITEMHEADERDISCOVER = 25;

  private static final int LAYOUT_ITEMHOMENAVBAR = 26;

  private static final int LAYOUT_ITEMHOMESTYLE = 27;

  private static final int LAYOUT_ITEMHOMESTYLESGRID = 28;

  private static final int LAYOUT_ITEMISSUETYPE = 29;

  private static final int LAYOUT_ITEMKISSSCENESTYLE = 30;

  private static final int LAYOUT_ITEMLANGUAGE = 31;

  private static final int LAYOUT_ITEMMEDIA = 32;

  private static final int LAYOUT_ITEMMEDIACAMERA = 33;

  private static final int LAYOUT_ITEMMEDIALOADING = 34;

  private static final int LAYOUT_ITEMOPTIONALSTYLE = 35;

  private static final int LAYOUT_ITEMOUTPUTCONFIG = 36;

  private static final int LAYOUT_ITEMPATTERN = 37;

  private static final int LAYOUT_ITEMPHOTOEDITORTOOL = 38;

  private static final int LAYOUT_ITEMPHOTOSELECT = 39;

  private static final int LAYOUT_ITEMPOPUPENUM = 40;

  /**
   * The numbers follow the alphabetical order of the layout file names, which is why
   * item_recommend (41) comes before its banner variants (42 to 44).
   */
  private static final int LAYOUT_ITEMRECOMMEND = 41;

  private static final int LAYOUT_ITEMRECOMMENDBANNERHOME = 42;

  private static final int LAYOUT_ITEMRECOMMENDBANNERLEFTINFO = 43;

  private static final int LAYOUT_ITEMRECOMMENDBANNERLEFTINFOSMALL = 44;

  private static final int LAYOUT_ITEMRECOMMENDEMPTY = 45;

  private static final int LAYOUT_ITEMRECOMMENDNEWSTYLELIST = 46;

  private static final int LAYOUT_ITEMRECOMMENDORIGINPIC = 47;

  private static final int LAYOUT_ITEMRESIMAGE = 48;

  private static final int LAYOUT_ITEMRESULTSTYLE = 49;

  /**
   * Id 50 is the last one in the first group: (50 - 1) / 50 = 0, so getDataBinder sends it to
   * createBindingGroupOne.
   */
  private static final int LAYOUT_ITEMSHARE = 50;

  /**
   * Id 51 starts the second group: (51 - 1) / 50 = 1, so its case must live in
   * createBindingGroupTwo and not in the first method.
   */
  private static final int LAYOUT_ITEMSTICKER = 51;

  private static final int LAYOUT_ITEMSTYLETEMPLATE = 52;

  private static final int LAYOUT_ITEMTASKHISTORY = 53;

  private static final int LAYOUT_ITEMTASKHISTORYLOADING = 54;

  private static final int LAYOUT_ITEMTEMPLATERECORD = 55;

  private static final int LAYOUT_LAYOUTCROPRATIO = 56;

  private static final int LAYOUT_SCROLLPAGEVIEWPATTERN = 57;

  private static final int LAYOUT_TABSTICKERCATEGORY = 58;

  private static final int LAYOUT_TABTITLEBOTTOMSTAR = 59;

  private static final int LAYOUT_TABTITLEBOTTOMSTARCREATION = 60;

  private static final int LAYOUT_TABTITLECATEGORIESBUSINESS = 61;

  private static final int LAYOUT_TABTITLECREATIONAIVIDEO = 62;

  private static final int LAYOUT_TABTITLEGENERATE = 63;

  private static final int LAYOUT_TABTITLEHISTORY = 64;

  private static final int LAYOUT_TABTITLEHOME = 65;

  private static final int LAYOUT_TABTITLELIBRARY = 66;

  private static final int LAYOUT_TABTITLEMODELCONFIG = 67;

  private static final int LAYOUT_TABTITLERESULTBUSINESS = 68;

  private static final int LAYOUT_TABTITLEUPLOAD = 69;

  private static final int LAYOUT_TABTITLEVIEW = 70;

  private static final int LAYOUT_VIEWBTNSEEALL = 71;

  /**
   * Highest internal id. It equals the initial capacity given to layoutToInternalId and
   * InnerLayoutIdLookup, so both tables start out sized for exactly this many entries.
   */
  private static final int LAYOUT_VIEWGROUPFILTERLAND = 72;

  /**
   * Maps an R.layout resource id to one of the internal ids above. The keys come from the
   * com.generator.art.ai R class, which is a different package from this mapper's. Looking up any
   * other id yields 0.
   */
  private static final SparseIntArray layoutToInternalId = new SparseIntArray(72);

  static {
    // Runs once when the class is initialized, so every getDataBinder call sees the full table.
    // Each layout resource appears exactly once and each internal id is used exactly once, which
    // keeps the mapping one to one.
    layoutToInternalId.put(com.generator.art.ai.R.layout.activity_audio_select, LAYOUT_ACTIVITYAUDIOSELECT);
    layoutToInternalId.put(com.generator.art.ai.R.layout.activity_photo_select, LAYOUT_ACTIVITYPHOTOSELECT);
    layoutToInternalId.put(com.generator.art.ai.R.layout.activity_video_select, LAYOUT_ACTIVITYVIDEOSELECT);
    // header_discover and item_header_discover (further down) are distinct resources with distinct
    // internal ids, 4 and 25.
    layoutToInternalId.put(com.generator.art.ai.R.layout.header_discover, LAYOUT_HEADERDISCOVER);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_adjust, LAYOUT_ITEMADJUST);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_ai_couple_style, LAYOUT_ITEMAICOUPLESTYLE);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_album, LAYOUT_ITEMALBUM);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_attachment_media, LAYOUT_ITEMATTACHMENTMEDIA);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_attachment_picker, LAYOUT_ITEMATTACHMENTPICKER);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_audio, LAYOUT_ITEMAUDIO);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_billing_inapp, LAYOUT_ITEMBILLINGINAPP);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_billing_subs, LAYOUT_ITEMBILLINGSUBS);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_brush, LAYOUT_ITEMBRUSH);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_color, LAYOUT_ITEMCOLOR);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_credit_history, LAYOUT_ITEMCREDITHISTORY);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_credit_history_loading, LAYOUT_ITEMCREDITHISTORYLOADING);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_crop, LAYOUT_ITEMCROP);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_discover_image_original, LAYOUT_ITEMDISCOVERIMAGEORIGINAL);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_discover_image_type1, LAYOUT_ITEMDISCOVERIMAGETYPE1);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_discover_image_type2, LAYOUT_ITEMDISCOVERIMAGETYPE2);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_effect_lib_grid, LAYOUT_ITEMEFFECTLIBGRID);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_filter, LAYOUT_ITEMFILTER);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_filter_folder, LAYOUT_ITEMFILTERFOLDER);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_font, LAYOUT_ITEMFONT);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_header_discover, LAYOUT_ITEMHEADERDISCOVER);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_home_navbar, LAYOUT_ITEMHOMENAVBAR);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_home_style, LAYOUT_ITEMHOMESTYLE);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_home_styles_grid, LAYOUT_ITEMHOMESTYLESGRID);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_issue_type, LAYOUT_ITEMISSUETYPE);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_kiss_scene_style, LAYOUT_ITEMKISSSCENESTYLE);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_language, LAYOUT_ITEMLANGUAGE);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_media, LAYOUT_ITEMMEDIA);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_media_camera, LAYOUT_ITEMMEDIACAMERA);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_media_loading, LAYOUT_ITEMMEDIALOADING);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_optional_style, LAYOUT_ITEMOPTIONALSTYLE);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_output_config, LAYOUT_ITEMOUTPUTCONFIG);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_pattern, LAYOUT_ITEMPATTERN);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_photo_editor_tool, LAYOUT_ITEMPHOTOEDITORTOOL);
    // item_photo_select (39) and activity_photo_select (2) are different resources, each with its
    // own binding class.
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_photo_select, LAYOUT_ITEMPHOTOSELECT);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_popup_enum, LAYOUT_ITEMPOPUPENUM);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_recommend, LAYOUT_ITEMRECOMMEND);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_recommend_banner_home, LAYOUT_ITEMRECOMMENDBANNERHOME);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_recommend_banner_left_info, LAYOUT_ITEMRECOMMENDBANNERLEFTINFO);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_recommend_banner_left_info_small, LAYOUT_ITEMRECOMMENDBANNERLEFTINFOSMALL);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_recommend_empty, LAYOUT_ITEMRECOMMENDEMPTY);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_recommend_new_style_list, LAYOUT_ITEMRECOMMENDNEWSTYLELIST);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_recommend_origin_pic, LAYOUT_ITEMRECOMMENDORIGINPIC);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_res_image, LAYOUT_ITEMRESIMAGE);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_result_style, LAYOUT_ITEMRESULTSTYLE);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_share, LAYOUT_ITEMSHARE);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_sticker, LAYOUT_ITEMSTICKER);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_style_template, LAYOUT_ITEMSTYLETEMPLATE);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_task_history, LAYOUT_ITEMTASKHISTORY);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_task_history_loading, LAYOUT_ITEMTASKHISTORYLOADING);
    layoutToInternalId.put(com.generator.art.ai.R.layout.item_template_record, LAYOUT_ITEMTEMPLATERECORD);
    layoutToInternalId.put(com.generator.art.ai.R.layout.layout_crop_ratio, LAYOUT_LAYOUTCROPRATIO);
    layoutToInternalId.put(com.generator.art.ai.R.layout.scroll_page_view_pattern, LAYOUT_SCROLLPAGEVIEWPATTERN);
    layoutToInternalId.put(com.generator.art.ai.R.layout.tab_sticker_category, LAYOUT_TABSTICKERCATEGORY);
    layoutToInternalId.put(com.generator.art.ai.R.layout.tab_title_bottom_star, LAYOUT_TABTITLEBOTTOMSTAR);
    layoutToInternalId.put(com.generator.art.ai.R.layout.tab_title_bottom_star_creation, LAYOUT_TABTITLEBOTTOMSTARCREATION);
    layoutToInternalId.put(com.generator.art.ai.R.layout.tab_title_categories_business, LAYOUT_TABTITLECATEGORIESBUSINESS);
    layoutToInternalId.put(com.generator.art.ai.R.layout.tab_title_creation_ai_video, LAYOUT_TABTITLECREATIONAIVIDEO);
    layoutToInternalId.put(com.generator.art.ai.R.layout.tab_title_generate, LAYOUT_TABTITLEGENERATE);
    layoutToInternalId.put(com.generator.art.ai.R.layout.tab_title_history, LAYOUT_TABTITLEHISTORY);
    layoutToInternalId.put(com.generator.art.ai.R.layout.tab_title_home, LAYOUT_TABTITLEHOME);
    layoutToInternalId.put(com.generator.art.ai.R.layout.tab_title_library, LAYOUT_TABTITLELIBRARY);
    layoutToInternalId.put(com.generator.art.ai.R.layout.tab_title_model_config, LAYOUT_TABTITLEMODELCONFIG);
    layoutToInternalId.put(com.generator.art.ai.R.layout.tab_title_result_business, LAYOUT_TABTITLERESULTBUSINESS);
    layoutToInternalId.put(com.generator.art.ai.R.layout.tab_title_upload, LAYOUT_TABTITLEUPLOAD);
    layoutToInternalId.put(com.generator.art.ai.R.layout.tab_title_view, LAYOUT_TABTITLEVIEW);
    layoutToInternalId.put(com.generator.art.ai.R.layout.view_btn_see_all, LAYOUT_VIEWBTNSEEALL);
    // Last entry. After this put the table holds 72 pairs, which matches its initial capacity, so
    // the backing arrays need not grow while filling.
    layoutToInternalId.put(com.generator.art.ai.R.layout.view_group_filter_land, LAYOUT_VIEWGROUPFILTERLAND);
  }

  /**
   * Returns a new single-element list on each call. It names the data binding library's base
   * adapters mapper so that the framework can consult that mapper alongside this one.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 1 matches the single add that follows.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Resolves one root view to a binding in three steps: translate the resource id, require a tag,
   * then dispatch by range. For R.layout.item_share the table gives 50, (50 - 1) / 50 = 0, and
   * createBindingGroupOne builds ItemShareBindingImpl if the tag matches. For an id not in the
   * table the lookup gives 0 and the method returns null without touching the view.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 when layoutId was never registered, and that is how unknown
    // layouts are recognized here.
    int localizedLayoutId = layoutToInternalId.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known to be registered, so views of unrelated
      // layouts are never inspected.
      final Object tag = view.getTag();
      // A registered layout whose root view has no tag cannot be checked against its expected tag.
      // This fails with a RuntimeException instead of returning null, which keeps a registered but
      // untagged view apart from an unregistered layout.
      if(tag == null) {
        throw new RuntimeException(StringDecoder.decode("", ""));
      }
      // Internal ids are split into groups of 50 per factory method
      switch((localizedLayoutId-1)/50) {
        // Internal ids 1 to 50 give quotient 0.
        case 0: {
          return createBindingGroupOne(component, view, localizedLayoutId, tag);
        }
        // Ids 51 to 72 give quotient 1. A quotient of 2 or more would need an id above 100; it
        // matches no case here and falls through to return null.
        case 1: {
          return createBindingGroupTwo(component, view, localizedLayoutId, tag);
        }
      }
    }
    // Reached for unregistered layouts and for any internal id that neither group method handles.
    return null;
  }

  /**
   * Holds the cases for internal ids 1 through 50, all in one pattern. Each compares the root tag
   * with an expected string from StringDecoder and throws IllegalArgumentException naming the
   * actual tag on a mismatch. Otherwise it constructs that layout's binding class around the view
   * with the given component. equals is called on the decoded String, so a tag of any other type
   * never matches and also ends in the exception rather than a ClassCastException.
   */
  private final ViewDataBinding createBindingGroupOne(DataBindingComponent component, View view, int internalId, Object tag) {
    // Switching on the internal id rather than the resource id lets every case label be a
    // compile-time constant from this class.
    switch(internalId) {
      case  LAYOUT_ACTIVITYAUDIOSELECT: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          // The exception message appends the actual tag, so a mismatch can be traced to the view
          // that carried it.
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        // Construction happens only after the tag check passes, so any binding returned belongs to
        // a view whose tag matched.
        return new ActivityAudioSelectBindingImpl(component, view);
      }
      case  LAYOUT_ACTIVITYPHOTOSELECT: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ActivityPhotoSelectBindingImpl(component, view);
      }
      case  LAYOUT_ACTIVITYVIDEOSELECT: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ActivityVideoSelectBindingImpl(component, view);
      }
      case  LAYOUT_HEADERDISCOVER: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new HeaderDiscoverBindingImpl(component, view);
      }
      case  LAYOUT_ITEMADJUST: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemAdjustBindingImpl(component, view);
      }
      case  LAYOUT_ITEMAICOUPLESTYLE: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemAiCoupleStyleBindingImpl(component, view);
      }
      case  LAYOUT_ITEMALBUM: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemAlbumBindingImpl(component, view);
      }
      case  LAYOUT_ITEMATTACHMENTMEDIA: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemAttachmentMediaBindingImpl(component, view);
      }
      case  LAYOUT_ITEMATTACHMENTPICKER: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemAttachmentPickerBindingImpl(component, view);
      }
      case  LAYOUT_ITEMAUDIO: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemAudioBindingImpl(component, view);
      }
      // Like every other case, the billing layouts each have their own expected tag string,
      // compared on its own.
      case  LAYOUT_ITEMBILLINGINAPP: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemBillingInappBindingImpl(component, view);
      }
      case  LAYOUT_ITEMBILLINGSUBS: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemBillingSubsBindingImpl(component, view);
      }
      case  LAYOUT_ITEMBRUSH: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemBrushBindingImpl(component, view);
      }
      case  LAYOUT_ITEMCOLOR: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemColorBindingImpl(component, view);
      }
      case  LAYOUT_ITEMCREDITHISTORY: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemCreditHistoryBindingImpl(component, view);
      }
      case  LAYOUT_ITEMCREDITHISTORYLOADING: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemCreditHistoryLoadingBindingImpl(component, view);
      }
      case  LAYOUT_ITEMCROP: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemCropBindingImpl(component, view);
      }
      // Ids 18 to 20 are three separate discover-image layouts. Each needs its own case, because
      // one binding class cannot stand in for another's layout.
      case  LAYOUT_ITEMDISCOVERIMAGEORIGINAL: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemDiscoverImageOriginalBindingImpl(component, view);
      }
      case  LAYOUT_ITEMDISCOVERIMAGETYPE1: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemDiscoverImageType1BindingImpl(component, view);
      }
      case  LAYOUT_ITEMDISCOVERIMAGETYPE2: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemDiscoverImageType2BindingImpl(component, view);
      }
      case  LAYOUT_ITEMEFFECTLIBGRID: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemEffectLibGridBindingImpl(component, view);
      }
      case  LAYOUT_ITEMFILTER: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemFilterBindingImpl(component, view);
      }
      case  LAYOUT_ITEMFILTERFOLDER: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemFilterFolderBindingImpl(component, view);
      }
      case  LAYOUT_ITEMFONT: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemFontBindingImpl(component, view);
      }
      case  LAYOUT_ITEMHEADERDISCOVER: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemHeaderDiscoverBindingImpl(component, view);
      }
      case  LAYOUT_ITEMHOMENAVBAR: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemHomeNavbarBindingImpl(component, view);
      }
      case  LAYOUT_ITEMHOMESTYLE: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemHomeStyleBindingImpl(component, view);
      }
      case  LAYOUT_ITEMHOMESTYLESGRID: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemHomeStylesGridBindingImpl(component, view);
      }
      case  LAYOUT_ITEMISSUETYPE: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemIssueTypeBindingImpl(component, view);
      }
      case  LAYOUT_ITEMKISSSCENESTYLE: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemKissSceneStyleBindingImpl(component, view);
      }
      case  LAYOUT_ITEMLANGUAGE: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemLanguageBindingImpl(component, view);
      }
      case  LAYOUT_ITEMMEDIA: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemMediaBindingImpl(component, view);
      }
      case  LAYOUT_ITEMMEDIACAMERA: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemMediaCameraBindingImpl(component, view);
      }
      case  LAYOUT_ITEMMEDIALOADING: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemMediaLoadingBindingImpl(component, view);
      }
      case  LAYOUT_ITEMOPTIONALSTYLE: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemOptionalStyleBindingImpl(component, view);
      }
      case  LAYOUT_ITEMOUTPUTCONFIG: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemOutputConfigBindingImpl(component, view);
      }
      case  LAYOUT_ITEMPATTERN: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemPatternBindingImpl(component, view);
      }
      case  LAYOUT_ITEMPHOTOEDITORTOOL: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemPhotoEditorToolBindingImpl(component, view);
      }
      case  LAYOUT_ITEMPHOTOSELECT: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemPhotoSelectBindingImpl(component, view);
      }
      case  LAYOUT_ITEMPOPUPENUM: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemPopupEnumBindingImpl(component, view);
      }
      // A tag mismatch here throws even though the layout id was valid. getDataBinder does not
      // catch the exception, so it reaches whoever asked the mapper for a binding.
      case  LAYOUT_ITEMRECOMMEND: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemRecommendBindingImpl(component, view);
      }
      case  LAYOUT_ITEMRECOMMENDBANNERHOME: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemRecommendBannerHomeBindingImpl(component, view);
      }
      case  LAYOUT_ITEMRECOMMENDBANNERLEFTINFO: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemRecommendBannerLeftInfoBindingImpl(component, view);
      }
      case  LAYOUT_ITEMRECOMMENDBANNERLEFTINFOSMALL: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemRecommendBannerLeftInfoSmallBindingImpl(component, view);
      }
      case  LAYOUT_ITEMRECOMMENDEMPTY: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemRecommendEmptyBindingImpl(component, view);
      }
      case  LAYOUT_ITEMRECOMMENDNEWSTYLELIST: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemRecommendNewStyleListBindingImpl(component, view);
      }
      case  LAYOUT_ITEMRECOMMENDORIGINPIC: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemRecommendOriginPicBindingImpl(component, view);
      }
      case  LAYOUT_ITEMRESIMAGE: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemResImageBindingImpl(component, view);
      }
      case  LAYOUT_ITEMRESULTSTYLE: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemResultStyleBindingImpl(component, view);
      }
      // Last case of this group, id 50. getDataBinder sends only quotient 0 here, so no id above
      // 50 arrives in this switch.
      case  LAYOUT_ITEMSHARE: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemShareBindingImpl(component, view);
      }
    }
    // Not reached for ids 1 to 50, since each has a case above; it keeps the method returning a
    // value for any other input.
    return null;
  }

  /**
   * Uses the same tag-check-then-construct pattern for internal ids 51 through 72, the 22 layouts
   * past the first block of 50.
   */
  private final ViewDataBinding createBindingGroupTwo(DataBindingComponent component, View view, int internalId, Object tag) {
    switch(internalId) {
      // First case of the group, reached through (51 - 1) / 50 = 1 in getDataBinder.
      case  LAYOUT_ITEMSTICKER: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemStickerBindingImpl(component, view);
      }
      case  LAYOUT_ITEMSTYLETEMPLATE: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemStyleTemplateBindingImpl(component, view);
      }
      case  LAYOUT_ITEMTASKHISTORY: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemTaskHistoryBindingImpl(component, view);
      }
      case  LAYOUT_ITEMTASKHISTORYLOADING: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemTaskHistoryLoadingBindingImpl(component, view);
      }
      case  LAYOUT_ITEMTEMPLATERECORD: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ItemTemplateRecordBindingImpl(component, view);
      }
      // layout_crop_ratio (56) is handled here only because its number is above 50; group
      // membership depends on the number and not on the kind of layout.
      case  LAYOUT_LAYOUTCROPRATIO: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new LayoutCropRatioBindingImpl(component, view);
      }
      case  LAYOUT_SCROLLPAGEVIEWPATTERN: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ScrollPageViewPatternBindingImpl(component, view);
      }
      case  LAYOUT_TABSTICKERCATEGORY: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new TabStickerCategoryBindingImpl(component, view);
      }
      case  LAYOUT_TABTITLEBOTTOMSTAR: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new TabTitleBottomStarBindingImpl(component, view);
      }
      case  LAYOUT_TABTITLEBOTTOMSTARCREATION: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new TabTitleBottomStarCreationBindingImpl(component, view);
      }
      case  LAYOUT_TABTITLECATEGORIESBUSINESS: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new TabTitleCategoriesBusinessBindingImpl(component, view);
      }
      case  LAYOUT_TABTITLECREATIONAIVIDEO: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new TabTitleCreationAiVideoBindingImpl(component, view);
      }
      case  LAYOUT_TABTITLEGENERATE: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new TabTitleGenerateBindingImpl(component, view);
      }
      case  LAYOUT_TABTITLEHISTORY: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new TabTitleHistoryBindingImpl(component, view);
      }
      case  LAYOUT_TABTITLEHOME: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new TabTitleHomeBindingImpl(component, view);
      }
      case  LAYOUT_TABTITLELIBRARY: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new TabTitleLibraryBindingImpl(component, view);
      }
      case  LAYOUT_TABTITLEMODELCONFIG: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new TabTitleModelConfigBindingImpl(component, view);
      }
      case  LAYOUT_TABTITLERESULTBUSINESS: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new TabTitleResultBusinessBindingImpl(component, view);
      }
      case  LAYOUT_TABTITLEUPLOAD: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new TabTitleUploadBindingImpl(component, view);
      }
      case  LAYOUT_TABTITLEVIEW: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new TabTitleViewBindingImpl(component, view);
      }
      case  LAYOUT_VIEWBTNSEEALL: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ViewBtnSeeAllBindingImpl(component, view);
      }
      // Id 72 is the highest value the dispatch can produce from the current table.
      case  LAYOUT_VIEWGROUPFILTERLAND: {
        if (!StringDecoder.decode("", "").equals(tag)) {
          throw new IllegalArgumentException(StringDecoder.decode("", "") + tag);
        }
        return new ViewGroupFilterLandBindingImpl(component, view);
      }
    }
    // Returned for any id with no case here, such as 73 to 100, which would also give quotient 1
    // in getDataBinder.
    return null;
  }

  /**
   * Handles a binding requested for several root views. For a registered layout, an untagged first
   * root throws. In every other case this method returns null: after that check, for unregistered
   * ids, and for a null or empty array. No layout in this table is built from an array of roots
   * here.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // These checks come first so that views[0] below cannot fail on a null or empty array.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutToInternalId.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root's tag is examined; the other roots are not read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException(StringDecoder.decode("", ""));
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a layout tag string to its R.layout id, answering 0 for a null tag or for
   * a tag not in InnerLayoutIdLookup. The first access to InnerLayoutIdLookup.sKeys triggers that
   * holder's initialization. Its 72 decoded keys are therefore built on the first call that gets
   * past the null check, not when this mapper loads.
   */
  @Override
  public int getLayoutId(String tag) {
    // Returns before InnerLayoutIdLookup is touched, so a null tag neither initializes that holder
    // nor reaches the map.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The map holds Integer values. The null test avoids an unboxing NullPointerException for
    // unknown tags and turns them into 0, the same answer as for a null tag.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Maps a BR id to its name through InnerBrLookup. Only ids 0 and 1 are registered; any other id,
   * negative ones included, gets null from SparseArray.get rather than an exception.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Holder class whose static block runs on the first access to sKeys, from convertBrIdToString.
   * The two decodes happen only if a caller asks for a BR name.
   */
  private static class InnerBrLookup {
    /**
     * The capacity of 2 matches the two puts below.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      // BR ids 0 and 1 each get their own decoded name. SparseArray.put replaces an existing key,
      // so putting an id twice would keep only the later value.
      sKeys.put(0, StringDecoder.decode("", ""));
      sKeys.put(1, StringDecoder.decode("", ""));
    }
  }

  /**
   * Holder for the tag-to-resource map used by getLayoutId. It works in the opposite direction to
   * layoutToInternalId and yields R.layout ids rather than internal ids. Like InnerBrLookup, it is
   * initialized on first access to sKeys.
   */
  private static class InnerLayoutIdLookup {
    /**
     * 72 is a sizing hint matching the number of puts below; HashMap still grows if more entries
     * are added.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(72);

    static {
      // Keys are whatever strings StringDecoder returns. HashMap.put replaces on an equal key, so
      // every decoded key must be distinct for all 72 layouts to remain reachable through
      // getLayoutId.
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.activity_audio_select);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.activity_photo_select);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.activity_video_select);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.header_discover);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_adjust);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_ai_couple_style);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_album);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_attachment_media);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_attachment_picker);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_audio);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_billing_inapp);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_billing_subs);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_brush);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_color);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_credit_history);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_credit_history_loading);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_crop);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_discover_image_original);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_discover_image_type1);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_discover_image_type2);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_effect_lib_grid);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_filter);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_filter_folder);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_font);
      // item_header_discover gets its own entry, apart from header_discover a few lines above, so
      // each tag resolves to its own resource.
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_header_discover);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_home_navbar);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_home_style);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_home_styles_grid);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_issue_type);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_kiss_scene_style);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_language);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_media);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_media_camera);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_media_loading);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_optional_style);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_output_config);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_pattern);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_photo_editor_tool);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_photo_select);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_popup_enum);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_recommend);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_recommend_banner_home);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_recommend_banner_left_info);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_recommend_banner_left_info_small);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_recommend_empty);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_recommend_new_style_list);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_recommend_origin_pic);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_res_image);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_result_style);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_share);
      // From here on the entries belong to layouts whose internal ids are 51 and up. This map
      // stores only resource ids and has no group split, so its order does not affect dispatch.
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_sticker);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_style_template);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_task_history);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_task_history_loading);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.item_template_record);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.layout_crop_ratio);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.scroll_page_view_pattern);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.tab_sticker_category);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.tab_title_bottom_star);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.tab_title_bottom_star_creation);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.tab_title_categories_business);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.tab_title_creation_ai_video);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.tab_title_generate);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.tab_title_history);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.tab_title_home);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.tab_title_library);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.tab_title_model_config);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.tab_title_result_business);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.tab_title_upload);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.tab_title_view);
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.view_btn_see_all);
      // Final entry. After this the map holds one key per layout registered in layoutToInternalId,
      // provided the decoded keys are distinct.
      sKeys.put(StringDecoder.decode("", ""), com.generator.art.ai.R.layout.view_group_filter_land);
    }
  }
}
