/*
 * Contract an integrator implements to supply embed views, stored through
 * EmbedManager.setEmbedImpl; TAG is the shared log tag for embed code.
 */
package android.taobao.windvane.embed;

import android.taobao.windvane.webview.IWVWebView;

import com.uc.webview.export.extension.EmbedViewConfig;
import com.uc.webview.export.extension.IEmbedView;
import com.uc.webview.export.extension.IEmbedViewContainer;

import java.util.List;

/**
 * 业务集成embed, 提供给拦截配置。
 */
public interface IEmbed {

    String TAG = "WVEmbed";

    /**
     * 提供给uc core 一个 bridge. uc core 通过这个bridge跟业务打交道。
     */
    IEmbedView getEmbedView(EmbedViewConfig config, IEmbedViewContainer container, IWVWebView wv);

    /**
     * 描述拦截策略，多个。
     */
    List<String> embedViewNames();
}
