/*
 * Checks the my-service card for a tenant with app 1001 online and app 2001 offline. Both counts
 * show 1 because the offline app is not counted as applied. Without a signed agreement the signing
 * panel shows and the agreement form opens on first display, but not again on refresh.
 */
package kd.ai.ids.plugin.card;

import static org.junit.jupiter.api.Assertions.assertEquals;

import kd.ai.ids.core.IdsTestSupport;
import kd.ai.ids.core.enumtype.AppStatusEnum;
import kd.ai.ids.stub.server.IdsServer;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;

import org.junit.jupiter.api.Test;

/**
 * 我的服务卡片：已申请（除未订阅、已下线）与已上线的应用数；未签协议时显示签署面板，每页只自动弹出一次协议
 */
class MyServiceCardPluginTest {

    /**
     * Counts the agreement forms shown from the view so far; the count only grows, so a refresh
     * that shows nothing leaves it at 1 and the two button clicks raise it to 3.
     */
    private static long agreementsShown(FormView v) {
        return v.getShownForms().stream().filter(p -> "ids_service_agreement".equals(p.getFormId())).count();
    }

    @Test
    void countsAppliedAndOnlineAppsAndAsksForTheAgreementOncePerPage() throws Exception {
        IdsServer server = IdsTestSupport.start("cust-j2-my");
        String tenantId = IdsTestSupport.addTenant();
        server.setSubscriptionStatus(tenantId, "1001", AppStatusEnum.ONLINE.getKey());
        server.setSubscriptionStatus(tenantId, "2001", AppStatusEnum.OFFLINE.getKey());

        FormView card = IdsTestSupport.show("ids_my_service");
        assertEquals("1", ((Label) card.getControl("applycount")).getText());
        assertEquals("1", ((Label) card.getControl("onlinecount")).getText());
        assertEquals(Boolean.TRUE, card.isVisible("flexpanelapgrant"));
        assertEquals(Boolean.FALSE, card.isVisible("flexpanelapgranted"));
        assertEquals(1, agreementsShown(card));

        // 刷新不再弹出；两个协议按钮都打开协议
        card.invokeOperation("refresh");
        assertEquals(1, agreementsShown(card));
        card.click("btnagreementget");
        card.click("btnagreementshow");
        assertEquals(3, agreementsShown(card));
    }
}
