/*
 * Shows one operator's charge amounts as a RecyclerView list, where a null list entry becomes a
 * loading row with a spinning progress bar. Each real entry shows the amount with its currency
 * label, takes colours from the operator type, and forwards clicks to the hosting
 * ChargeOperatorActivity together with the entry. Binding also looks up the terminal's charge
 * groups and writes the matching group ID into the entry before a click can pass it on. The
 * adapter casts its context to ChargeOperatorActivity in the row holder and in the click handlers,
 * so it must be built with that activity.
 */
package ir.dorrora.android.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ir.dorrora.android.Controller.TerminalConfigController;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeGroupModel;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeModel;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeType;
import ir.dorrora.android.Model.TerminalConfigModel.OperatorType;
import ir.dorrora.android.smartpos.ChargeOperatorActivity;
import ir.dorrora.android.smartpos.R;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class ListViewChargeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes: getItemViewType picks the loading type for a null list element and the item
     * type for anything else.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    Context _context;
    /**
     * Can hold null placeholders, which show as loading rows; a null list gives a count of zero.
     */
    private List<ChargeModel> mUsers;
    private OperatorType _operatorType;

    public ListViewChargeAdapter(Context _context, List<ChargeModel> mUsers,
                                 OperatorType _operatorType) {
        this._context = _context;
        this.mUsers = mUsers;
        this._operatorType = _operatorType;
    }

    @Override
    public int getItemViewType(int position) {
        return mUsers.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(_context)
                    .inflate(R.layout.listview_charge_item, parent, false);
            return new TransactionViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(_context)
                    .inflate(R.layout.layout_loading_item, parent, false);
            return new LoadingViewHolder(view);
        }
        // getItemViewType only yields the two types handled above, so this return is not reached
        // through it.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof TransactionViewHolder) {
            final ChargeModel chargeModel = mUsers.get(position);
            final int colour;
            TransactionViewHolder transactionViewHolder = (TransactionViewHolder) holder;
            transactionViewHolder.tvTitle.setText("شارژ");
            // Locale.US grouping gives, for example, an amount of 50000 as "50,000", whatever the
            // device locale.
            String stramount = NumberFormat.getNumberInstance(Locale.US).format(chargeModel.getAmount());
            String str = String.format("%s %s %s", "شارژ", stramount, _context.getResources().getString(R.string.lbl_Currency));
            transactionViewHolder.tvAmount.setText(str);
            int backResID = 0;

            // A new controller is created and the charge groups are fetched again on every bind of
            // an item row.
            TerminalConfigController _terminalConfigController = new TerminalConfigController(_context);
            List<ChargeGroupModel> chargeGroupModels = _terminalConfigController.GetChargeGroupModel();
            // The first group whose English title equals the enum name ignoring case (mci matches
            // "MCI") and whose charge type is 1 gives its ID to the model; if none matches, the
            // model keeps its previous group ID.
            for (ChargeGroupModel group : chargeGroupModels
                    ) {
                if (group.getTitleEn().equalsIgnoreCase(_operatorType.name()) && group.getChargeType() == 1) {
                    // This changes the element held in the list, so the ID stays on it after the
                    // row is recycled.
                    chargeModel.setChargeGroupID(group.getChargeGroupID());
                    break;
                }
            }

            // Each operator and its _topup variant share the same colour and border drawable.
            switch (_operatorType) {
                case mci:
                case mci_topup:
                    colour = _context.getResources().getColor(R.color.charge_mci);
                    backResID = R.drawable.background_border_mci;
                    break;
                case irancell:
                case irancell_topup:
                    colour = _context.getResources().getColor(R.color.charge_irancell);
                    backResID = R.drawable.background_border_mtn;
                    break;
                case rightel:
                case rightel_topup:
                    colour = _context.getResources().getColor(R.color.charge_rithel);
                    backResID = R.drawable.background_border_rightel;
                    break;
                case samantel:
                case samanTel_topup:
                    colour = _context.getResources().getColor(R.color.charge_samantel);
                    backResID = R.drawable.background_border_samantel;
                    break;
                default:
                    colour = 0;
            }

            transactionViewHolder.rel.setBackground(_context.getResources().getDrawable(backResID));
            transactionViewHolder.btnPrint.setBackgroundColor(colour);

            // The button, the card and the whole row all run the same action, passing the model
            // that now carries the group ID.
            transactionViewHolder.btnPrint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ChargeOperatorActivity) _context).OnClick(_operatorType, chargeModel);
                }
            });
            transactionViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ChargeOperatorActivity) _context).OnClick(_operatorType, chargeModel);
                }
            });
            transactionViewHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ChargeOperatorActivity) _context).OnClick(_operatorType, chargeModel);
                }
            });

        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Enum names with exactly one underscore split into two parts and count as Topup: "mci_topup"
     * gives Topup and "mci" gives Pin.
     */
    private ChargeType getChargeType() {
        if (_operatorType.toString().split("_").length == 2)
            return ChargeType.Topup;
        else
            return ChargeType.Pin;
    }

    @Override
    public int getItemCount() {
        return mUsers == null ? 0 : mUsers.size();
    }


    /**
     * Row shown for a null list element; binding only sets its progress bar to indeterminate.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Inner (non-static) so the constructor can reach _context; it looks up every view once and
     * lets the activity resize the amount and button text on an A80 keyboard device.
     */
    class TransactionViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTitle;
        public TextView tvAmount;
        public TextView tvDate;
        public TextView tvRefrenceNumber;
        public TextView tvIsSuccess;
        public TextView tvTrackNumber;
        public TextView tvSerialNumber;
        public TextView tvTerminalId;
        public RelativeLayout rel;
        public Button btnPrint;
        public ImageView img;
        public CardView cardView;
        public View view;

        public TransactionViewHolder(View itemView) {
            super(itemView);

            cardView = (CardView) itemView.findViewById(R.id.cardView);
            rel = (RelativeLayout) itemView.findViewById(R.id.rel);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvAmount = (TextView) itemView.findViewById(R.id.tvAmount);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tvRefrenceNumber = (TextView) itemView.findViewById(R.id.tvRefernceNumber);
            img = (ImageView) itemView.findViewById(R.id.img);
            tvIsSuccess = (TextView) itemView.findViewById(R.id.tvIssuccess);
            tvTrackNumber = (TextView) itemView.findViewById(R.id.tvTrackNumber);
            tvSerialNumber = (TextView) itemView.findViewById(R.id.tvSerialNumber);
            tvTerminalId = (TextView) itemView.findViewById(R.id.tvTerminalId);
            btnPrint = (Button) itemView.findViewById(R.id.btnPrint);
            view = itemView;
            ((ChargeOperatorActivity) _context).checkKeyboardA80AndChangeTextSize(_context.getResources().getDimension(R.dimen.a80_textSize_26), tvAmount, btnPrint);
        }
    }

    /**
     * Highest position animated so far, starting at -1 so position 0 animates; rows at or below it
     * do not animate again.
     */
    private int lastPosition = -1;

    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {

            // Grows the view from zero to full size around its centre.
            ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(new Random().nextInt(500 + 1));//to make duration random number between [0,501)
            viewToAnimate.startAnimation(animation);
            lastPosition = position;

        }
    }
}
