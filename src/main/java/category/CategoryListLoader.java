/*
 * Loads one page of a category's post list for the list view model and decorates it from the menu
 * node's configuration before handing it to the callback. The constructor takes the node and an
 * optional cache key from the SavedStateHandle. fetchData then loads the page from the remote URL
 * template or the cached loader and tags every item with the node. When a config's id matches
 * logicId, it inserts a county grid and a recommended-authors block, restyles a run of items as
 * compact text and puts a top label on the leading items. The insertions happen first, so the
 * compact and top-item passes see the inserted rows.
 */
package category;

import androidx.lifecycle.SavedStateHandle;

import app.base.viewmodel.DataLoadViewModel;
import app.base.viewmodel.ListLoadViewModel;
import app.menu.model.ChannelConfig;
import app.menu.model.ListPageConfig;
import app.menu.model.MenuNode;
import app.menu.model.NodeHolder;
import app.net.AuthorListLoader;
import app.storage.AppException;

import callback.ResponseCallback;

import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.ui.api.PostApi;

import post.PostPage;

import app.model.BaseList;
import app.model.ContentModel;
import app.model.DataItem;
import app.model.TopLabel;

import author.RecommendAuthors;

import channel.XsqConfigLoader;

import xsq.XsqConfig;

import java.util.Iterator;
import java.util.List;

import org.xutils.common.util.LogUtil;

/**
 * <min>
 * 在进入分类详情时，用于DataLoader的生成。
 * 该DataLoader类并非是为固定的一个接口而服务的，而是可以通过接口的方式注入。
 * 也就是对后台的接口进行了封装，形成应用可以识别得数据
 * 同时，为了可以再度的进行扩展，把接口的请求地址也进行了注入~~~
 * </min>
 *
 */
public class CategoryListLoader extends ListLoadViewModel<PostApi,BaseList> {

    /**
     * Menu node read from "_object". It stays null when the key is absent, and that null is still
     * set as the node on every item and on the page.
     */
    protected MenuNode<?> pageConfig;
    /**
     * Starts as an empty config and is replaced only when the node supplies one, so fetchData can
     * read it without null checks.
     */
    protected ChannelConfig cityConfig = new ChannelConfig();
    protected ListPageConfig compactConfig = new ListPageConfig();
    /**
     * Page number that hosts the recommended-authors block when its position falls inside the
     * first page. It is copied from the node's page start index.
     */
    protected int fallbackIndex = 0;

    public CategoryListLoader(SavedStateHandle handle) {
        super(handle);
        try{
            this.pageConfig = (MenuNode<?>) handle.get("_object");
            if(pageConfig != null){
                if(pageConfig.getDynamicConfig() != null){
                    this.compactConfig = pageConfig.getDynamicConfig();
                }
                if(pageConfig.getChannelConfig() != null){
                    this.cityConfig = pageConfig.getChannelConfig();
                }
                fallbackIndex = pageConfig.getPageStartIndex();
            }
            // Read last, so a NullPointerException while reading the node skips this line and
            // cacheKey keeps its inherited value.
            this.cacheKey = (String) handle.get("exapi");
        }catch (NullPointerException e){
            // Only a NullPointerException is caught here. Fields assigned before it keep their new
            // values, and the rest keep their defaults.
            LogUtil.e("向VM传参出现错误了" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected void fetchData(final boolean refresh, final DataLoadViewModel<PostApi,BaseList>.ResultCallback callback) throws AppException {
        PostPage postPage;
        // A blank cacheKey selects the category URL template. Any other value selects the cached
        // loader keyed by it.
        if(CommonTextUtils.isBlank(this.cacheKey)){
            postPage = this.model.fetchPageList("https://api.example/api/PublishLibrary/fetchListByCategoryId/category_id/${logicId}/page/${page}/pageSize/${pageSize}",query,logicId, page,pageSize, refresh,this.refresh);
        }else{
            postPage = this.model.loadCachedPage(query,this.cacheKey, logicId, page,pageSize, refresh,this.refresh);
            // Only the cached path sets logicId on the page inside this method.
            postPage.setLogicId(logicId);
        }

        /**
         * 将配置文件中的父子关系，添加到每个item中，每个DataItem其实都保留了父类配置信息。
         */
        for(DataItem item:(List<DataItem>) postPage.getItems()){
            // Every item and the page share a reference to the same node, so the parent
            // configuration can be reached from any row.
            item.setNode(pageConfig);
        }
        postPage.setNode(pageConfig);

        /**
         * 处理 区县市
         */
        if(cityConfig.getId() == logicId && cityConfig.isDisplay() && this.refresh){
            final int insertIndex = cityConfig.getPosition();
            final PostPage capturedPage = postPage;
            // The load runs on the executor and returns once the callback has inserted the grid,
            // so the page is handed on with it.
            new XsqConfigLoader(appContext, cityConfig.getRemoteChannelUri(), cityConfig.getAssetsDir(), !refresh).load(new ResponseCallback<XsqConfig>(){
                @Override
                public void onSuccess(boolean dataFromCache, XsqConfig responseData) {
                    if(responseData != null && !CommonTextUtils.isCollectionEmpty(responseData.getItems())){
                        responseData.setItemConfig(ContentModel.ItemType.TYPE_XSQ);
                        List<DataItem> pageItems = capturedPage.getItems();
                        try{
                            responseData.setTitle("县市区");
                            pageItems.add(insertIndex,responseData);
                        }catch(IndexOutOfBoundsException e){
                            LogUtil.e(e.getMessage());
                            e.printStackTrace();
                            // Fallback when insertIndex is out of range: index 1 places the grid
                            // after the first item, or index 0 when the list is empty.
                            pageItems.add(pageItems.size() > 0 ? 1 : 0,responseData);
                        }
                    }
                }

                @Override
                public void onError(String info) {
                    LogUtil.e(info);
                    LogUtil.e("没有获取到县市区数据");
                }
            },appContext.getExecutor());
        }//县市区处理结束

        /**
         * 处理 推荐作者
         * 处理规则是：availablePage 只能有一页，主要是针对有下拉刷新的情况。对于无下拉刷新控件的情况，则存在一些问题~~~
         */
        if(compactConfig.getId() == logicId && compactConfig.isRecommendEnabled()){
            int position = compactConfig.getRecommendPosition();
            // Picks the page that hosts the block. A position inside the first page uses
            // fallbackIndex; otherwise the page is position / pageSize + 1. With pageSize 20,
            // position 45 gives 2 + 1 = 3, and position 5 gives fallbackIndex.
            int availablePage = position < pageSize ? fallbackIndex : (position / pageSize) + 1;
            if(page == availablePage){
                int count = compactConfig.getRecommendCount();
                int start = compactConfig.getRecommendStart();
                AuthorListLoader loader = new AuthorListLoader(start,count,!refresh);
                // Runs synchronously on the calling thread. A null result or an empty author list
                // inserts nothing.
                RecommendAuthors listItem = loader.load();
                if(listItem != null && !CommonTextUtils.isCollectionEmpty(listItem.getAuthors())){
                    listItem.setItemConfig(ContentModel.ItemType.TYPE_RECOMMEND_AUTHORS);
                    List<DataItem> items = postPage.getItems();
                    try{
                        // position is used as the index into this page's own list. When it lies
                        // past the end of the list, the catch appends the block instead.
                        items.add(position,listItem);
                    }catch(IndexOutOfBoundsException e){
                        e.printStackTrace();
                        items.add(listItem);
                    }
                }
            }
        }//推荐作者处理结束


        /**
         * 处理 紧凑型 的 无图小文
         * 在已经得到pageItems后，直接设置item的显示类型
         * 其中，最为重要的还是校验，当前指定的重点数据项 是否大于了 当前页面的pageItems的数量，如果大于，则不再继续处理.
         *
         * 紧凑模型的策略，是入侵已有的数据。
         */
        if(compactConfig.getId() == logicId && compactConfig.isCompactEnabled() && this.refresh){
            // start and compactCount are list indexes. Items from start up to, but not including,
            // compactCount are restyled.
            int compactCount = compactConfig.getCompactCount();
            int start = compactConfig.getCompactStart();
            List<DataItem> pageItems = postPage.getItems();
            if(!CommonTextUtils.isCollectionEmpty(pageItems)){
                if(start >= pageItems.size()){
                    LogUtil.d("栏目配置文件中，compact节点的索引配置，超出了实际的数据条数.");
                    // Nothing is restyled then; the top-item step and callback.onResult below
                    // still run.
                }
                // Clamping to the size keeps listIterator from throwing. At the size, hasNext is
                // false and the loop does not run.
                Iterator<DataItem> iterator = pageItems.listIterator(Math.min(start, pageItems.size()));
                while(iterator.hasNext() && start < compactCount){
                    NodeHolder item = iterator.next();
                    ContentModel.ItemType itemType = item.getItemConfig();
                    // County-grid and author rows keep their type and push the end index one
                    // further, so the run still covers compactCount - start ordinary items. For
                    // example, start 0 and count 3 with a grid at index 1 restyle indexes 0, 2 and
                    // 3.
                    if(itemType != ContentModel.ItemType.TYPE_XSQ && itemType != ContentModel.ItemType.TYPE_RECOMMEND_AUTHORS){
                        item.setItemConfig(ContentModel.ItemType.TYPE_COMPACT_TEXT);
                        item.setTitle("");
                    }else{
                        compactCount++;
                    }
                    start++;
                }
            }
        }//无图小文处理结束

        /**
         * 处理置顶项
         */
        if(compactConfig.getId() == logicId && compactConfig.isTopItemEnabled() && this.refresh){
            // Number of leading items that receive the label. Zero or less labels none, and
            // inserted rows count toward it.
            int order = compactConfig.getTopItemLessThanOrder();
            TopLabel topItem = compactConfig.getTopItem();
            List<DataItem> items = postPage.getItems();
            if(!CommonTextUtils.isCollectionEmpty(items)){
                Iterator<DataItem> iterator = items.iterator();
                int index = 0;
                while(iterator.hasNext() && index < order){
                    DataItem dataItem = iterator.next();
                    dataItem.setTopItem(topItem);
                    index++;
                }
            }
        }

        //此处，callback只是回调结果，而没有改变list的状态
        callback.onResult(postPage);
    }
}
