// Stand-in for the saiintbrisson command framework (me.saiintbrisson.minecraft.command.command.Context), written for BackpackPlus's host; not the framework's code.
package me.saiintbrisson.minecraft.command.command;

/** One command call: who sent it, the label used and the arguments after the (sub-)command name. */
public class Context<S> {

    private final S sender;
    private final String label;
    private final String[] args;

    public Context(S sender, String label, String[] args) {
        this.sender = sender;
        this.label = label;
        this.args = args;
    }

    public S getSender() {
        return sender;
    }

    public String getLabel() {
        return label;
    }

    public String[] getArgs() {
        return args;
    }
}
